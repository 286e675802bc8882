// Replaces the outside library gclibrary: RequestImageConverter, a multipart body of files.
package com.gclibrary.http.converter;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RequestImageConverter {

    /**
     * 每个文件一个 "file" 部分；isImage 为 true 时按图片（image/jpeg）上传，否则按普通文件
     */
    public MultipartBody getMultipartBody(List<String> filePaths, boolean isImage) {
        MediaType type = MediaType.parse(isImage ? "image/jpeg" : "application/octet-stream");
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String path : filePaths) {
            File file = new File(path);
            builder.addFormDataPart("file", file.getName(), RequestBody.create(type, file));
        }
        return builder.build();
    }
}

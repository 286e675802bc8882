/*
 * Search entry screen. Each time the screen resumes, it loads the search history from the server
 * and shows each entry as a tag in a flow layout. Typing shows or hides the clear icon. The search
 * button saves the typed word through UserManager and opens HomeShopActivity with it under the
 * "keyWord" extra. Tapping a history tag opens the same screen with that tag's title and also
 * closes this one. The list and adapter fields are shared between the history request and the tag
 * views, so a finished request is shown by redrawing the tags.
 */
package com.cynono.jtwx.ui.activity.home;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gclibrary.base.BaseActivity;
import com.gclibrary.http.model.Result;
import com.gclibrary.http.subscriber.IOnNextListener;
import com.gclibrary.http.subscriber.ProgressSubscriber;
import com.gclibrary.util.ToastUtils;
import com.gclibrary.util.Tools;
import com.cynono.jtwx.R;
import com.cynono.jtwx.UserManager;
import com.cynono.jtwx.entity.SearchHistoryEntity;
import com.cynono.jtwx.http.HttpHelperUser;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class HomeSearchActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_clear)
    ImageView ivClear;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.iv_del)
    ImageView ivDel;
    @BindView(R.id.tfl)
    TagFlowLayout tfl;
    @BindView(R.id.ll_search)
    LinearLayout llSearch;
    @BindView(R.id.tv_search)
    TextView tvSearch;

    /**
     * Backing list for the tag adapter. Its contents are replaced in place, never swapped for a
     * new list, so the adapter created in initRv keeps seeing the current data.
     */
    private List<SearchHistoryEntity> list = new ArrayList<>();
    private TagAdapter<SearchHistoryEntity> adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_search;
    }

    @Override
    protected void initView() {
        Tools.setBgCircle(llSearch, 18, R.color.text_gray_F3F3F3);
    }

    @Override
    protected void initData() {
        initListener();
        initRv();
    }

    private void initListener() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing through iv_clear calls setText(""), which comes back here with length 0
                // and hides the icon again.
                ivClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initRv() {
        // Builds one tag view per history entry. A tapped tag passes its own title as "keyWord",
        // the same extra the search button uses, and then finishes this activity, so back from the
        // results does not return here.
        adapter = new TagAdapter<SearchHistoryEntity>(list) {
            @Override
            public View getView(FlowLayout parent, int position, final SearchHistoryEntity searchHistoryEntity) {
                View view = Tools.inflate(context, R.layout.item_home_search);
                TextView tv = ButterKnife.findById(view, R.id.tv);
                Tools.setBgCircle(tv, 13, R.color.text_gray_F3F3F3);
                tv.setText(searchHistoryEntity.title);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("keyWord", searchHistoryEntity.title);
                        launch(HomeShopActivity.class, bundle);
                        finish();
                    }
                });
                return view;
            }
        };
        tfl.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // History is reloaded on every resume rather than once, so a word added by checkData shows
        // up when the user comes back from the results screen.
        requestGetSearchHistoryList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Connects the @BindView fields and the @OnClick handler to this activity's views.
        ButterKnife.bind(this);
    }

    @OnClick({R.id.tv_search, R.id.iv_clear, R.id.iv_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_clear:
                etSearch.setText("");
                break;
            case R.id.tv_search:
                checkData();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Empty input only shows a toast and launches nothing. Any non-empty text, including plain
     * spaces, is stored in the history and sent on as the keyword. This screen stays open
     * afterwards, unlike a tag tap.
     */
    private void checkData() {
        String data = etSearch.getText().toString();
        if (TextUtils.isEmpty(data)) {
            ToastUtils.showShort(context, "搜索内容不能为空！");
        } else {
            UserManager.getUserManager().addHistoryWord(data);
            Bundle bundle = new Bundle();
            bundle.putString("keyWord", data);
            launch(HomeShopActivity.class, bundle);
        }
    }

    private void requestGetSearchHistoryList() {
        HttpHelperUser.getInstance().getSearchHistoryList(new ProgressSubscriber<>(context, false, new IOnNextListener<Result<List<SearchHistoryEntity>>>() {
            @Override
            public void onNext(Result<List<SearchHistoryEntity>> result) {
                // Clear-then-add plus notifyDataChanged redraws the tags. A failed request goes to
                // the empty onError and leaves the tags from the previous load on screen.
                list.clear();
                list.addAll(result.data);
                adapter.notifyDataChanged();
            }

            @Override
            public void onError(Throwable e) {

            }
        }));
    }

}

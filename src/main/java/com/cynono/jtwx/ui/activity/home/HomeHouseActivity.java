/*
 * Lists residential areas in two sections, those the user has bound and those nearby, and lets
 * each be bound or unbound. A refresh chains two requests. The bound-list callback clears the
 * shared list, adds a header and its areas, then starts the nearby request, which appends a second
 * header and its areas. Headers are entries with type -1, and the two item delegates split
 * rendering on that value. Nearby entries are forced to type 1, which decides whether the row
 * button binds or unbinds. A successful bind or unbind posts an empty HouseEntity on RxBus and
 * refreshes both sections again.
 */
package com.cynono.jtwx.ui.activity.home;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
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
import com.gclibrary.ui.rvlist.IOnRefreshListener;
import com.gclibrary.ui.rvlist.RefreshUtil;
import com.gclibrary.ui.rvlist.view.JRecyclerView;
import com.gclibrary.util.Tools;
import com.gclibrary.view.customdialog.DialogMaker;
import com.hwangjr.rxbus.RxBus;
import com.cynono.jtwx.R;
import com.cynono.jtwx.entity.BindHouseEntity;
import com.cynono.jtwx.entity.HouseEntity;
import com.cynono.jtwx.entity.PageEntity;
import com.cynono.jtwx.http.HttpHelperUser;
import com.cynono.jtwx.ui.dialog.PhoneDialog;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定小区
 */
public class HomeHouseActivity extends BaseActivity {


    @BindView(R.id.tv_search)
    TextView tvSearch;
    @BindView(R.id.iv_clear)
    ImageView ivClear;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.jrv)
    JRecyclerView jrv;
    @BindView(R.id.ll_search)
    LinearLayout llSearch;

    private MultiItemTypeAdapter<HouseEntity> adapter;
    /**
     * Shared by both request callbacks and the adapter. Header rows and area rows live in this
     * same list, told apart only by type.
     */
    private List<HouseEntity> list = new ArrayList<>();
    private RefreshUtil refreshUtil;
    /**
     * Captured only when the search button is pressed, not while typing. It is null until the
     * first search and is passed to the nearby request as it stands.
     */
    private String keyword;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_house;
    }

    @Override
    protected void initView() {
        baseTitle.setTvTitle("小区列表");
        baseTitle.setTvRight("联系客服");
        baseTitle.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PhoneDialog().initDialog(context, "联系客服", null);
            }
        });

        Tools.setBgCircle(llSearch, 18, R.color.white);
    }

    @Override
    protected void initData() {
        initListener();
        initRv();
        // Starts a refresh that reaches requestGetMyBindAreaList through the listener set in
        // initRv, so initRv must run before this line.
        refreshUtil.showRcListRefresh2();
    }


    private void initListener() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only toggles the clear icon; typing never starts a search.
                ivClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    private void initRv() {
        refreshUtil = new RefreshUtil(context, jrv);
        refreshUtil.setOnRefreshListener(new IOnRefreshListener() {
            @Override
            public void onRefresh() {
                requestGetMyBindAreaList();
            }

            // Load-more does nothing here, because the nearby request always asks for page 1 with
            // 10 rows.
            @Override
            public void onLoad() {
            }
        });

        // The adapter picks a delegate with isForViewType. TitleItem matches type -1 and
        // ContentItem every other type, so each row matches exactly one.
        adapter = new MultiItemTypeAdapter<>(context, list);
        adapter.addItemViewDelegate(new TitleItem());
        adapter.addItemViewDelegate(new ContentItem());

        jrv.setAdapter(adapter);
    }

    @OnClick({R.id.iv_clear, R.id.tv_search})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_clear:
                etSearch.setText("");
                break;
            case R.id.tv_search:
                // Search reruns the whole refresh, so the bound section reloads too, while only
                // the nearby request receives the keyword.
                showKeyboard(false);
                keyword = etSearch.getText().toString();
                refreshUtil.showRcListRefresh2();
                break;
        }
    }


    /**
     * 已绑定的小区列表
     */
    private void requestGetMyBindAreaList() {
        // If this request fails, the nearby request is never made, so onError completes the
        // refresh itself.
        HttpHelperUser.getInstance().getMyBindAreaList(new ProgressSubscriber<>(context, false, new IOnNextListener<Result<List<BindHouseEntity>>>() {
            @Override
            public void onNext(Result<List<BindHouseEntity>> listResult) {
                // The list is cleared only here. The nearby callback depends on running after this
                // one, so that it appends instead of replacing.
                list.clear();

                HouseEntity houseEntity = new HouseEntity();
                houseEntity.type = -1;
                houseEntity.name = "已绑定的小区";
                list.add(houseEntity);

                HouseEntity temp;
                for (BindHouseEntity bindHouseEntity : listResult.data) {
                    // The bound record's nested area object becomes the row, with its id
                    // overwritten by areaId so bind and unbind calls use that id. Its type is not
                    // set here, so ContentItem labels it by whatever value it arrived with.
                    temp = bindHouseEntity.jdwxArea;
                    temp.id = bindHouseEntity.areaId;
                    // Areas whose getDistance() is 10000 or more are left out; for example, 9999
                    // is listed and 10000 is not.
                    if (bindHouseEntity.jdwxArea.getDistance() < 10000)
                        list.add(temp);
                }
                adapter.notifyDataSetChanged();

                // Called only after the bound header and areas are in the list, which keeps that
                // section first.
                requestGetNearbyAreaList();
            }

            @Override
            public void onError(Throwable e) {
                refreshUtil.completeRefreshAndLoad();
            }
        }));
    }

    /**
     * 附近的小区列表
     */
    private void requestGetNearbyAreaList() {
        // Asks for the first 10 nearby areas matching keyword. The distance filter runs
        // afterwards, so fewer than 10 rows can appear.
        HttpHelperUser.getInstance().getNearbyAreaList(new ProgressSubscriber<>(context, refreshUtil, new IOnNextListener<Result<PageEntity<HouseEntity>>>() {
            @Override
            public void onNext(Result<PageEntity<HouseEntity>> pageEntityResult) {
                HouseEntity houseEntity = new HouseEntity();
                houseEntity.type = -1;
                houseEntity.name = "附近的小区";
                list.add(houseEntity);

                // Type 1 marks every nearby row as bindable in ContentItem.
                for (HouseEntity temp : pageEntityResult.data.rows) {
                    temp.type = 1;
                    if (temp.getDistance() < 10000)
                        list.add(temp);
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
            }
        }), keyword, 1, 10);
    }

    /**
     * 绑定小区
     */
    private void requestBindAreaUser(int areaId) {
        HttpHelperUser.getInstance().bindAreaUser(new ProgressSubscriber<>(context, new IOnNextListener<Result<String>>() {
            @Override
            public void onNext(Result<String> entityResult) {
                // An empty HouseEntity is posted so RxBus subscribers registered for that type
                // hear of the change; the refresh then reloads both sections.
                RxBus.get().post(new HouseEntity());
                refreshUtil.showRcListRefresh2();
            }

            @Override
            public void onError(Throwable e) {
            }
        }), areaId);
    }

    /**
     * 取消绑定小区
     */
    private void requestCancelBindAreaUser(int areaId) {
        HttpHelperUser.getInstance().cancelBindAreaUser(new ProgressSubscriber<>(context, new IOnNextListener<Result<String>>() {
            @Override
            public void onNext(Result<String> entityResult) {
                // Same notification and reload as after binding.
                RxBus.get().post(new HouseEntity());
                refreshUtil.showRcListRefresh2();
            }

            @Override
            public void onError(Throwable e) {
            }
        }), areaId);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    /**
     * Renders section header rows, which have type -1, showing only their name.
     */
    public class TitleItem implements ItemViewDelegate<HouseEntity> {

        @Override
        public int getItemViewLayoutId() {
            return R.layout.item_home_house_title;
        }

        @Override
        public boolean isForViewType(HouseEntity houseEntity, int position) {
            return houseEntity.type == -1;
        }

        @Override
        public void convert(ViewHolder holder, HouseEntity houseEntity, final int position) {
            holder.setText(R.id.tv, houseEntity.name);
        }
    }

    /**
     * Renders an area row. Type 1 shows the bind label and any other type the unbind label, and
     * the same check later picks the request sent on confirmation.
     */
    public class ContentItem implements ItemViewDelegate<HouseEntity> {

        @Override
        public int getItemViewLayoutId() {
            return R.layout.item_home_house_content;
        }

        @Override
        public boolean isForViewType(HouseEntity houseEntity, int position) {
            return houseEntity.type != -1;
        }

        @Override
        public void convert(ViewHolder holder, final HouseEntity houseEntity, final int position) {
            holder.setText(R.id.tv, houseEntity.name);

            Tools.setBgCircle(holder.getView(R.id.tv_ok), 10, R.color.text_gray_F3F3F3);
            holder.setText(R.id.tv_ok, houseEntity.type == 1 ? "绑定小区" : "取消绑定");
            holder.setOnClickListener(R.id.tv_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAlertDialog("是否" + (houseEntity.type == 1 ? "绑定" : "取消绑定") + "小区", new String[]{"否", "是"}, new DialogMaker.DialogCallBack() {
                        @Override
                        public void onButtonClicked(Dialog dialog, int position, Object tag) {
                            // Index 1 is the second button, "是". Index 0 ("否") sends nothing.
                            if (position == 1) {
                                if(houseEntity.type==1)
                                    requestBindAreaUser(houseEntity.id);
                                else
                                    requestCancelBindAreaUser(houseEntity.id);
                            }
                        }

                        @Override
                        public void onCancelDialog(Dialog dialog, Object tag) {
                        }
                    });
                }
            });

            // Row taps get an empty listener, so only the button reacts.
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }
}

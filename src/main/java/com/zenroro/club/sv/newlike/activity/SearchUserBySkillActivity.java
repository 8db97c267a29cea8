/*
 * Lets the user find people either by tapping a skill label in a four-column grid or by typing a
 * term and pressing the keyboard search action, then shows the results in pages. onCreate builds
 * the views and fetches the labels. Both paths go through searchUsers, which picks the endpoint
 * from whether a term was passed and records that choice in isSkillSearch and searchTerm. The
 * shared page counter is reset to 1 for a fresh search, raised by load-more, and stepped back when
 * a request is skipped or fails. handleSearchData fills the shared visitables list, and showState
 * switches between the label grid, the result list and the empty view.
 */
package com.zenroro.club.sv.newlike.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.Skill;
import com.zenroro.club.sv.bean.http.NewLikeResponse;
import com.zenroro.club.sv.bean.http.SkillLabelResponse;
import com.zenroro.club.sv.bean.recyclerview.ListTypeFactory;
import com.zenroro.club.sv.bean.recyclerview.RecyclerViewMainAdapter;
import com.zenroro.club.sv.bean.recyclerview.Visitable;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.common.utils.NetworkUtils;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.newlike.adapter.SkillAdapter;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnNetWorkErrorListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchUserBySkillActivity extends BaseActivity implements View.OnClickListener,TextView.OnEditorActionListener{
    private TextView cancelView;
    private EditText searchInput;

    private View skillListLayout;
    private SkillAdapter skillAdapter;

    private View resultLayout;
    private TextView resultTips;
    private LRecyclerView resultList;
    private View emptyView;

    private RecyclerViewMainAdapter resultAdapter;
    private LRecyclerViewAdapter resultWrapperAdapter = null;
    /**
     * Backing list shared with resultAdapter; handleSearchData clears it on page 1 and appends
     * later pages, and onClick reads its size to decide whether to return to the label grid.
     */
    private List<Visitable> visitables;
    /**
     * True after a label search and false after a typed search; searchUsers sets it, and load-more
     * and showState read it.
     */
    private boolean isSkillSearch;
    private String searchTerm;

    private Skill selectedSkill;
    /**
     * Number of the last requested page, starting at 1; fresh searches reset it and load-more
     * increments it.
     */
    private int page = 1;


    public SearchUserBySkillActivity() {
        visitables = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user_by_skill_layout);
        initView();
        // Labels arrive asynchronously, and until then the grid adapter holds no list and shows no
        // items.
        loadSkillLabels();
    }

    public void initView(){
        cancelView = (TextView)findViewById(R.id.activity_search_cancel);
        cancelView.setOnClickListener(this);
        searchInput = (EditText)findViewById(R.id.activity_search_input);
        searchInput.setOnClickListener(this);
        if(DeviceInfo.getInstance().getSex()==2){
            searchInput.setHint("你想遇见什么样的蜜友？");
        }else{
            searchInput.setHint("你想遇见什么样的蜜友？");
        }

        searchInput.setOnEditorActionListener(this);

        skillListLayout = findViewById(R.id.activity_search_skill_list_layout);
        RecyclerView skillList = (RecyclerView)findViewById(R.id.activity_search_skill_list);
        skillList.setLayoutManager(new GridLayoutManager(this, 4));
        skillList.setHasFixedSize(true);
        // Passing true makes labels show getGirl_name under sex 2, and clicks do not move
        // the highlight.
        skillAdapter = new SkillAdapter(this, new SkillAdapter.OnSkillClickListener() {
            @Override
            public void onSkillSelected(Skill skill) {
                selectedSkill = skill;
                // A new label restarts at page 1, so handleSearchData replaces the previous
                // results instead of appending to them.
                page = 1;
                // Passing null selects the label branch in searchUsers, which sends
                // selectedSkill's sid.
                searchUsers(null);
            }
        }, true);
        skillList.setAdapter(skillAdapter);


        resultLayout = findViewById(R.id.activity_search_result_layout);
        resultTips = (TextView)findViewById(R.id.activity_search_result_tips);
        resultList = (LRecyclerView)findViewById(R.id.activity_search_result_list);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultList.setHasFixedSize(true);
        resultAdapter = new RecyclerViewMainAdapter(new ListTypeFactory(), visitables);
        resultWrapperAdapter = new LRecyclerViewAdapter(resultAdapter);
        resultList.setAdapter(resultWrapperAdapter);
        resultList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The increment happens before the request. searchUsers steps it back when offline
                // and onFailure steps it back on error, so the next load-more asks for the same
                // page again.
                page++;
                if(isSkillSearch){
                    searchUsers(null);
                }else{
                    // A typed search repeats the last submitted term rather than re-reading the input field.
                    searchUsers(searchTerm);
                }
            }
        });
        resultList.setPullRefreshEnabled(false);
        resultList.setLoadMoreEnabled(true);


        emptyView = findViewById(R.id.activity_search_result_empty);
    }



    /**
     * Switches among three panes: 0 shows only the label grid, 1 only the result list with its tip
     * line, and 2 only the empty view. Any other value changes nothing.
     */
    private void showState(int state){
        if(state==0) {
            skillListLayout.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }else if(state==1){
            skillListLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            // The tip names the typed text for a typed search and the selected label for a label
            // search. Sex 2 uses the girl_name wording.
            if(!isSkillSearch){
                if(DeviceInfo.getInstance().getSex()==2){
                    resultTips.setText("与\""+searchTerm+"\"相关的蜜友");
                }else{
                    resultTips.setText("与\""+searchTerm+"\"相关的妹子");
                }
            }else{
                // With no label selected, a sid of 0 was sent, and the tip uses a generic line
                // without a name.
                if(selectedSkill!=null){
                    if(DeviceInfo.getInstance().getSex()==2){
                        resultTips.setText("与\""+selectedSkill.getGirl_name()+"\"相关的蜜友");
                    }else{
                        resultTips.setText("与\""+selectedSkill.getName()+"\"相关的妹子");
                    }
                }else{
                    if(DeviceInfo.getInstance().getSex()==2){
                        resultTips.setText("搜到这些相关的蜜友");
                    }else{
                        resultTips.setText("搜到这些相关的妹子");
                    }
                }

            }
        }else if(state==2){
            skillListLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts the login parameters and hands the returned labels to the grid. Only onSuccess is
     * overridden here, so a failed fetch leaves the grid as it was.
     */
    private void loadSkillLabels(){
        HashMap<String, String> params = CommonUtil.getLoginParams();
        HttpRequestHelper.post(ServerConfig.getUrl("/u/skill/cfg"), new RequestParams(params), new JsonResponseHandler(SkillLabelResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                SkillLabelResponse labelResponse = (SkillLabelResponse) response;
                skillAdapter.setList(labelResponse.getData());
                // setList does not notify, so this call is what redraws the grid.
                skillAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.activity_search_cancel:
                finish();
                break;
            case R.id.activity_search_input:
                // Tapping the input opens the keyboard. While no results are held it brings the
                // label grid back; with results it leaves the current pane alone.
                CommonUtil.toggleSoftInput(true, this, searchInput);
                LogUtil2.getInstance().error("mVisitables.size():"+visitables.size());
                if(visitables.size()==0){
                    showState(0);
                }
                break;
        }
    }


    /**
     * A non-empty argument means a typed search by that term; null or empty means a label search
     * by selectedSkill. Callers set page before calling, and the result arrives in the callbacks
     * below.
     */
    public void searchUsers(String skill){
        CommonUtil.toggleSoftInput(false, this, searchInput);
        // When getNetworkType returns -1, no request is made. A load-more increment is undone so
        // page again matches the last loaded page, while page 1 stays at 1.
        if (NetworkUtils.getNetworkType(this) == -1) {
            CommonUtil.showToast(this, "没有网络连接,请检查你的网络环境");
            dismissProgerssDialog();
            if(page>1){
                page--;
            }
            return;
        }

        HashMap<String, String> params = CommonUtil.getLoginParams();

        String url = "";
        // isSkillSearch and searchTerm record which kind of search ran, so load-more can repeat it
        // and showState can describe it.
        if(!TextUtils.isEmpty(skill)){
            isSkillSearch = false;
            searchTerm = skill;
            url = ServerConfig.getUrl("/u/skill/search");
            params.put("skillname", skill);
        }else{
            isSkillSearch = true;
            url = ServerConfig.getUrl("/v1-1/match/skill");
            // With no label selected the sid goes out as "0"; a label with sid 12 sends "12".
            params.put("sid", (selectedSkill!=null?selectedSkill.getSid():0)+"");
        }
        // page is sent as a string; a fresh search followed by three load-mores sends "4".
        params.put("page", page+"");
        HttpRequestHelper.post(url, new RequestParams(params), new JsonResponseHandler(NewLikeResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                // Undoing the increment lets the next load-more retry the same page; page 1 is
                // never lowered to 0.
                if(page>1){
                    page--;
                }
                resultList.refreshComplete(0);
                CommonUtil.showToast(SearchUserBySkillActivity.this, getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                // Only result 1 with non-null data reaches handleSearchData. Any other response
                // completes the footer and shows the empty view when page is 1.
                if (response.getResult() == 1) {
                    NewLikeResponse likeResponse = (NewLikeResponse) response;
                    if (likeResponse.getData() != null) {
                        handleSearchData(likeResponse.getData());
                        return;
                    }
                }
                // The listener shows the empty view only when page is 1; on later pages a reload
                // does nothing.
                resultList.setOnNetWorkErrorListener(new OnNetWorkErrorListener() {
                    @Override
                    public void reload() {
                        if(page==1){
                            showState(2);
                        }
                    }
                });
                resultList.refreshComplete(0);
                if(page==1){
                    showState(2);
                }
            }
        });
    }

    /**
     * Page 1 drops the old results first. A non-empty list shows the results pane and is appended.
     * An empty or null list shows the empty view on page 1; on later pages it marks the list as
     * having no more items. For example, an empty page 3 keeps pages 1 and 2 and stops further
     * load-more.
     */
    private void handleSearchData(NewLikeResponse.NewLikeData data){
        if(page==1){
            visitables.clear();
        }
        if(data!=null&&data.getList()!=null&&data.getList().size()>0){
           showState(1);
           visitables.addAll(data.getList());
           resultList.refreshComplete(0);
        }else{
           if(page==1){
               showState(2);
               resultList.refreshComplete(0);
           }else{
               resultList.setNoMore(true);
           }
        }
        // Runs in every branch, so a page-1 clear with nothing added is also shown.
        resultAdapter.notifyDataSetChanged();
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch(actionId){
            case EditorInfo.IME_ACTION_SEARCH:
                if(!TextUtils.isEmpty(v.getText().toString())){
                    page = 1;
                    searchUsers(v.getText().toString());
                }
                break;
        }
        return true;
    }
}

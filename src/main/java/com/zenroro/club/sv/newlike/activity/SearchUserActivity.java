/*
 * Searches for one user by the id typed into the input box. Pressing the keyboard's search action
 * with non-empty text posts it to "/user/search". A reply with data shows the results through a
 * fresh SearchResultAdapter. A reply without data, or with an error, shows the empty layout
 * instead. Clearing the text also shows the empty layout. The keyboard is toggled on open and
 * again after each successful reply, and the search button closes the screen.
 */
package com.zenroro.club.sv.newlike.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.http.SearchResultResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.newlike.adapter.SearchResultAdapter;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.HashMap;

public class SearchUserActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    private TextView searchButton;
    private EditText inputEdit;
    private ListView resultList;
    private RelativeLayout emptyLayout;
    private View divider;

    private SearchResultAdapter resultAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user_layout);

        initView();

        // 显示软键盘
        toggleKeyboard();
    }

    /**
     * Both branches toggle the keyboard with SHOW_FORCED. Each call flips its state, so the call
     * made after a reply usually hides the keyboard that onCreate showed.
     */
    private void toggleKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } else {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public void searchUser(String numId) {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        // The typed text is sent as "numid" together with the standard login parameters.
        params.put("numid", numId);

        HttpRequestHelper.post(ServerConfig.getUrl("/user/search"), new RequestParams(params), new JsonResponseHandler(SearchResultResponse.class) {

            @Override
            public void onFailure(Throwable e) {
                // A network failure only shows a toast, so the previous results stay visible.
                CommonUtil.showToast(getApplicationContext(), getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse httpResponse) {
                // Runs before the result check, so the keyboard is toggled for both success and
                // server-error replies.
                toggleKeyboard();
                if (httpResponse.getResult() == 1) {
                    SearchResultResponse res = (SearchResultResponse) httpResponse;
                    if (res.getData() != null) {
                        emptyLayout.setVisibility(View.GONE);
                        resultList.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                        // Each search builds a new adapter over the reply's data, replacing the
                        // previous results completely.
                        resultAdapter = new SearchResultAdapter(SearchUserActivity.this, res.getData());
                        resultList.setAdapter(resultAdapter);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        resultList.setVisibility(View.GONE);
                        divider.setVisibility(View.GONE);
                    }
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    resultList.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    CommonUtil.showToast(getApplicationContext(), httpResponse.getMsg());
                }
            }
        });
    }

    public void initView() {
        searchButton = (TextView) findViewById(R.id.searchbtn);
        inputEdit = (EditText) findViewById(R.id.input);
        inputEdit.setOnEditorActionListener(this);
        resultList = (ListView) findViewById(R.id.search_list);
        emptyLayout = (RelativeLayout) findViewById(R.id.search_null);
        divider = findViewById(R.id.view);
        searchButton.setOnClickListener(this);
    	
    	inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            	
            }

            @Override
            public void afterTextChanged(Editable s) {
            	// Only an empty box changes the views. Typed text leaves the old results visible
            	// until the next search.
            	if(inputEdit.getText().toString().length()<1) {
					emptyLayout.setVisibility(View.VISIBLE);
					resultList.setVisibility(View.GONE);
					divider.setVisibility(View.GONE);
				}
            }
        });
    }

    public void onClick(View v) {
        int id = v.getId();
        // The search button acts as cancel and closes the screen. Searching happens only through
        // the keyboard action.
        if (id == R.id.searchbtn) {
            finish();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
       // The search action is consumed even for empty text, which sends no request. Every other
       // action also returns true, so it is consumed as well.
       if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          if(!TextUtils.isEmpty(v.getText().toString()))
            searchUser(v.getText().toString());
          return true;
       }
       return true;
    }
}

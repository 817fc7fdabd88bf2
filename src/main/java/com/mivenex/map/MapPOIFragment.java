/*
 * Drives a place-search panel over a map. start inflates the map_poi layout, binds its widgets,
 * sets their localized texts and attaches the listeners. Searches and keyword suggestions go
 * through the IMap given by setMap, with this object as the callback; results return through
 * mapGetPoiResult and suggestions through mapSuggestion. setMap must come before any search or
 * typing, and viewDidDisappear clears the map again.
 */
package com.mivenex.map;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mivenex.Controller.ConfigActivity;
import com.mivenex.Controller.ConfigController;
import com.mivenex.Utils.Lang;
import com.mivenex.Utils.TreeNode;
import com.mivenex.core.R;

import java.util.List;

public class MapPOIFragment extends ConfigController implements IMap.OnSuggestion, IMap.OnGetPoiResult {

    private LinearLayout mainLayout;

    protected IMap _map;
    private View mBaseView;
    private FragmentActivity mContext;
    private AutoCompleteTextView _keyword;
    private TextView _city;
    private Button  _search;
    private Button   _enter;
    private TextView _pre;
    private TextView _next;
    private TextView _local;
    public  String _cityName = "";
    public  String _address = "";
    /**
     * -1 until the first search, and "next" does nothing while it is negative. A search sets it to
     * 0; after that it changes only when mapGetPoiResult reports a page with a null target.
     */
    public  int _page = -1;
    private List<String> _suggest;
    TreeNode    _target;

    public MapPOIFragment(Context ctx) {
        super(ctx);
    }

    public void setMap(IMap map) {
        _map = map;
    }

    @Override
    public View start(TreeNode cfg) {
        _cfg = cfg;
        mBaseView = LayoutInflater.from(_context).inflate(R.layout.map_poi, null);
        findView(mBaseView);
        initView();
        return mBaseView;
    }

    private void findView(View view) {
        mainLayout = (LinearLayout) view;
        _keyword = view.findViewById(R.id.keyword);
        _city = view.findViewById(R.id.city);
        _search = view.findViewById(R.id.search);
        _enter = view.findViewById(R.id.save);
        _pre = view.findViewById(R.id.previous);
        _next = view.findViewById(R.id.next);
        _local = view.findViewById(R.id.result);
    }
    private void initView() {

        _search.setText(Lang.get("lang.common.query"));
        _pre.setText(Lang.get("lang.common.ppage"));
        _next.setText(Lang.get("lang.common.npage"));
        _enter.setText(Lang.get("lang.common.save"));
        _search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A search always starts at page 0 with "previous" disabled, and it is sent only
                // when both the city and keyword fields are non-empty.
                _page = 0;
                _pre.setEnabled(false);
                if( !_city.getText().toString().isEmpty() && !_keyword.getText().toString().isEmpty())
                    _map.searchInCity(_city.getText().toString(), _keyword.getText().toString(), _page, MapPOIFragment.this);
            }
        });
        _pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The neighbouring page is requested, but _page itself is not changed here; it
                // waits for the map's callback.
                if( _page > 0 )
                    _map.searchInCity(_city.getText().toString(), _keyword.getText().toString(), _page-1, MapPOIFragment.this);
                else
                    _pre.setEnabled(false);
            }
        });
        _next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( _page >= 0 )
                    _map.searchInCity(_city.getText().toString(), _keyword.getText().toString(), _page+1, MapPOIFragment.this);
            }
        });
        _enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        _keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                Log.i("devOnEditorActionListener", _keyword.getText().toString());
                return false;
            }
        });
        _city.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        _keyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke asks for suggestions, using _cityName rather than the text in
                // the city field.
                _map.requestSuggestion(_cityName, _keyword.getText().toString(), MapPOIFragment.this );
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void viewDidAppear() {
       // Runs only when a map has been set.
       if( _map != null )
            _map.setMode(4);
    }

    @Override
    public void viewDidDisappear() {
        // After this, the search and typing listeners need a new setMap call before they can reach
        // a map.
        _map = null;
    }


    /**
     * A non-null target is stored and its name and address are shown, with the text set on the top
     * activity's UI thread. A null target only records the reported page, which enables "previous"
     * when it is above 0.
     */
    @Override
    public void mapGetPoiResult(TreeNode target, int page) {
        if( target != null ) {
            if (_page > 0)
                _pre.setEnabled(true);
            _target = target;
            ConfigActivity.topActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if( _target != null )
                        _local.setText(_target.get("name") + "\n" + _target.get("addr"));
                }
            });
        }
        else {
            _page = page;
            if (_page > 0)
                _pre.setEnabled(true);
        }
    }

    @Override
    public void mapSuggestion(List<String> res) {
        // A null list is ignored; otherwise a new adapter replaces the keyword field's dropdown
        // contents.
        if( res == null ) return;

        _suggest = res;
        ArrayAdapter<String> suggestedAdapter = new ArrayAdapter<String>(ConfigActivity.topActivity(), android.R.layout.simple_dropdown_item_1line, _suggest);
        _keyword.setAdapter(suggestedAdapter);
        suggestedAdapter.notifyDataSetChanged();
    }
}

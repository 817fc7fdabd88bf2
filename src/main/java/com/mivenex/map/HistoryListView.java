/*
 * Shows a trip-history screen: a strip of five day summaries and a list of the trips for one
 * selected day. initView(vid, layout) must run first; it picks up the list, day-strip and query
 * views that ViewHelper built, and it wires item clicks, long-click deletes and a year-month-day
 * picker. Each query writes its range under "history.*" in the UtilsApp.gsSwap() node and is sent
 * with CmdHelper.ctrlAction. Replies reach onNotify, which matches sys_head.code against the
 * config and passes day summaries to setDaily and trip rows to setData. _list holds the trip keys
 * in display order, and the adapter reads the matching rows from _tripRows.
 */
package com.mivenex.map;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bigkoo.pickerview.TimePickerView;
import com.mivenex.Cmd.CmdHelper;
import com.mivenex.Cmd.IAction;
import com.mivenex.Cmd.SendAction;
import com.mivenex.Controller.ConfigActivity;
import com.mivenex.Controller.HistoryController;
import com.mivenex.Utils.AssetsUtil;
import com.mivenex.Utils.DateTime;
import com.mivenex.Utils.DensityUtil;
import com.mivenex.Utils.ResUtil;
import com.mivenex.Utils.TreeNode;
import com.mivenex.Utils.UtilsApp;
import com.mivenex.View.MyRelativeLayout;
import com.mivenex.ViewCreator.IViewCreator;
import com.mivenex.ViewCreator.ViewHelper;
import com.mivenex.core.R;
import com.mivenex.export.UtilsDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryListView  {
    /**
     * Receives the start and end values of a tapped trip through onQueryHis.
     */
    HistoryController hisctrl;
    Context                     _context;
    /**
     * Id of the view tree built for this screen; queries and summary-field updates are issued
     * against it.
     */
    int                         _vid;
    private MyRelativeLayout    _layout;

    private MyRelativeLayout    _query;
    private MyRelativeLayout    _dayView;
    protected RelativeLayout    _root;
    private ListView            _tripList;
    protected View              _daysel;
    private MyListAdapter       _tripAdapter;
    private MyListAdapter       _dayAdapter;
    /**
     * Name of the gsTrans node behind _tripRows; the adapter also binds each cell to
     * "cache_triplist.<key>".
     */
    String                      _trans;
    int                         _slot;
private Handler handler = new Handler();
/**
 * Time in milliseconds of the last automatic day query; viewDidAppear skips a new one within 1000
 * ms of it.
 */
public long         _qdt;

    /**
     * _vcfg supplies every config key read later (dayqry, tripqry, daycell, tripcell, txncode,
     * daycode and others). _tripRows is fetched once here and is later cleared and refilled, never
     * reassigned.
     */
    public HistoryListView(Context context, TreeNode cfg, HistoryController his ) {
        hisctrl      = his;
        _context     = context;
        _vcfg        = cfg;
        _trans       = "cache_triplist";
        _tripRows    = UtilsApp.gsTrans().node(_trans);
    }
    /**
     * Keyed by the day formatted with "Ymd"; _dayList keeps the keys in strip order so that a cell
     * position maps back to its row.
     */
    protected TreeNode          _dayRows = new TreeNode();
    private List<String>        _dayList = new ArrayList<String>();
    /**
     * Day cells are created on demand and kept, so later setDaily calls reuse them instead of
     * adding new views.
     */
    protected ArrayList<MyRelativeLayout> _dayviews = new ArrayList<MyRelativeLayout>();
    /**
     * Keys of _tripRows in display order; the adapter's count and the row for each position come
     * from here.
     */
    private List<String>        _list = new ArrayList<String>();
    TreeNode                    _vcfg;
    protected TreeNode          _tripRows;

    public String getName() {
        return getClass().getSimpleName();
    }

    /**
     * The private initView that runs at the end dereferences _tripList and _query without checks,
     * so the config must provide "listview" and "query" creators for this vid.
     */
    public void initView(int vid, MyRelativeLayout layout) {
        _vid    = vid;
        _layout = layout;
        IViewCreator creator = ViewHelper.getCreator(vid, "listview");
        if( creator != null ) {
            _tripList  = (ListView)creator.getView();
        }

        creator = ViewHelper.getCreator(_vid, "daylist");
        if( creator != null ) {
            _dayView  = (MyRelativeLayout) creator.getView();
            // The selection bar is a plain view added inside the day strip; its color comes from
            // the dayselcolor config key, and it starts under the first cell.
            _daysel   = new View(_context);
            _daysel.setBackgroundColor(DensityUtil.getRgb(_vcfg.get("dayselcolor")));
            _dayView.addView(_daysel);
            setDaySel(0);
        }

        creator = ViewHelper.getCreator(_vid, "query");
        if( creator != null ) {
            _query  = (MyRelativeLayout) creator.getView();
        }

        initView();
    }
    /**
     * Day, in seconds, that the five-day strip ends on; it starts at the current time and is
     * changed by the date picker.
     */
    long        _curtime = System.currentTimeMillis()/1000;
    TimePickerView  _pvTime;
    private void initView() {
        _tripAdapter = new MyListAdapter(_context);
        _tripList.setAdapter(_tripAdapter);

        _tripList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClickHis(position);
            }
        });

        _tripList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Long-click delete works only when the config sets longClick. The row is copied
                // into the swap node so the delete command can read it, and DeleteDelegate
                // remembers the position so it can drop the row on success.
                if (!_vcfg.get("longClick").isEmpty()) {
                    UtilsApp.gsSwap().clear();
                    UtilsApp.gsSwap().copy(_tripRows.node(_list.get(position)));
                    SendAction.delHistory(new DeleteDelegate(position));
                    return true;
                }
                return false;
            }
        });

        TimePickerView.Builder builder = new TimePickerView.Builder(ConfigActivity.topActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The picked date is set to local midnight before it is used, so the range below
                // starts on whole days.
                date.setHours(0);
                date.setMinutes(0);
                date.setSeconds(0);

                final String qryCode = _vcfg.get("dayqry");
                if (!qryCode.isEmpty()) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, 23);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    long ctime = date.getTime();
                    // Stored in seconds so that the next setDaily builds its five days ending on
                    // the picked date.
                    _curtime = ctime / 1000;
                    // The range runs from four days before the date (4 × 86,400,000 = 345,600,000
                    // ms) to the date itself, both formatted "YMd", with a page size of 5.
                    UtilsApp.gsSwap().set("history.bgdt", DateTime.format(ctime - 86400000*4,"YMd", 0));
                    UtilsApp.gsSwap().set("history.eddt", DateTime.format(ctime,"YMd", 0));
                    UtilsApp.gsSwap().set("history.page_size", "5");
                    CmdHelper.ctrlAction(qryCode, _vid, "");
                }
            }

            @Override
            public void onCancel() {
            }
        }).setOutSideCancelable(false);
        // year, month and day only
        builder.setType(new boolean[]{true, true, true, false, false, false});
        _pvTime = builder.build();

        _query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _pvTime.show();
            }
        });
    }
    Handler         mDel = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            UtilsDialog.showWaiting();
        }
    };

    /**
     * Looks up the tapped row through its key in _list and passes its bgtdt and edtdt values to
     * the history controller.
     */
    protected void     onItemClickHis(int pos) {
        final TreeNode row = _tripRows.node(_list.get(pos));
        hisctrl.onQueryHis(row.getLong("bgtdt"), row.getLong("edtdt"));
    }

    /**
     * Sends the day-summary query for the five days ending today, unless a reply has already
     * arrived or the last query was less than a second ago.
     */
    public void viewDidAppear() {
        if (_vcfg != null) {
            // _init_day is set by any day or trip reply in onNotify, so after that, reappearing
            // sends no new query.
            if( _init_day ) return;
            long now = System.currentTimeMillis();
            if( now - _qdt > 1000 ) {
                _qdt = now;
                final String qryCode = _vcfg.get("dayqry");
                if (!qryCode.isEmpty()) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    // Today at local midnight; the range is built the same way as in the date
                    // picker.
                    long ctime = calendar.getTime().getTime();
                    UtilsApp.gsSwap().set("history.bgdt", DateTime.format(ctime - 86400000 * 4, "YMd", 0));
                    UtilsApp.gsSwap().set("history.eddt", DateTime.format(ctime, "YMd", 0));
                    UtilsApp.gsSwap().set("history.page_size", "5");
                    CmdHelper.ctrlAction(qryCode, _vid, "");
                }
            }
        }
    }

    public void viewDidDisappear() {

    }

    /**
     * Places the 5-pixel bar along the bottom of the strip, one fifth of its width, under cell
     * idx. For example, _iw 500, _ih 80 and idx 3 give width 100, leftMargin 300 and topMargin 75.
     */
    protected void setDaySel(int idx) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.topMargin  = _dayView._ih - 5;
        lp.width      = _dayView._iw/5;
        lp.leftMargin = lp.width * idx;
        lp.height     = 5;
        _daysel.setLayoutParams(lp);
    }
    /**
     * Rebuilds the day strip from a day-summary reply. Five placeholder rows are made first and
     * then overwritten by the reply rows whose txndate matches. Each row is drawn into a cell, and
     * every cell gets a click listener that selects that day.
     */
    public void setDaily(TreeNode node) {
        TreeNode row;
        node = node.node("rows");
        final String rowCode = _vcfg.get("daycell");
        TreeNode cfg;
        Rect   rt = new Rect();
        long curtime = System.currentTimeMillis() / 1000;
        // Returns before anything is cleared, so without a daycell config the strip keeps its
        // previous state.
        if (rowCode.isEmpty()) {
            return;
        }
        cfg = UtilsApp.gsAppCfg().node(rowCode);
        _dayRows.clear();
        _dayList.clear();
        // Every cell is hidden first; the cells used below are made visible again, and any extra
        // ones stay hidden.
        for (int i=0; i<_dayviews.size(); i++) {
            _dayviews.get(i).setVisibility(View.GONE);
        }
        // five days ending with the selected day
        long bgdt = _curtime - 86400*4;
        for(int i=0; i<5; i++) {
            String key = DateTime.format(bgdt, "Ymd", 0);
            row = _dayRows.node(key);
            // Placeholder values (zero counts and dashes) give a day with no reply row a cell of
            // its own.
            row.set("times", "0");
            row.set("miles", "0");
            row.set("avgspd", "-");
            row.set("maxspd", "-");
            row.set("txndate", key);
            bgdt += 86400;
        }
        // Reply rows without txndate are skipped; the others replace the contents of the row
        // stored under that date.
        for (String key : node.enumerator(-1)) {
            row = node.node(key);
            String dt = row.get("txndate");
            if (dt.isEmpty()) continue;
            _dayRows.node(dt).replace(row);
        }
        int pos = 0;
        MyRelativeLayout item;
        int vid;
        for (String key : _dayRows.enumerator(-1)) {
            row = _dayRows.node(key);
            _dayList.add(key);
            // A new cell is built from the daycell config only when no cached cell exists at this
            // position; its view id is kept in the tag for reuse.
            if (_dayviews.size() <= pos) {
                item = new MyRelativeLayout(_dayView.getContext());
                // Each cell is one fifth of the strip width; for example, a strip 500 wide gives
                // cells 100 wide at left margins 0, 100 … 400.
                item._iw = _dayView._iw/5;
                item._ih = _dayView._ih;
                item._vw = cfg.getInt("width");
                item._vh = cfg.getInt("height");
                rt.left   = 0;
                rt.top    = 0;
                rt.right  = item._iw;
                rt.bottom = item._ih;
                vid = ViewHelper.create(cfg, item, rt);
                item.setTag(vid);
                _dayviews.add(item);
                _dayView.addView(item);
            }
            else {
                item = _dayviews.get(pos);
                item.setVisibility(View.VISIBLE);
                vid = (int)item.getTag();
            }

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.leftMargin = item._iw*pos;
            lp.topMargin  = 0;
            lp.width      = item._iw;
            lp.height     = item._ih;
            item.setLayoutParams(lp);

            // An 8-character txndate gives a "date" label of characters 5–6, a dash and characters
            // 7–8, i.e. month-day.
            if( row.get("txndate").length() == 8 ) {
                String dt = row.get("txndate");
                row.set("date", dt.substring(4,6)+"-"+dt.substring(6));
            }

            // avgspd is derived only when its stored value reads as 0; when times is not positive
            // it is shown as a dash.
            if (row.getInt("avgspd") == 0) {
                if (row.getInt("times") > 0) {
                    row.set("avgspd", "" + row.getFloat("trip") * 1000 / row.getInt("times") * 60 * 60);
                } else {
                    row.set("avgspd","-");
                }
            }
            ViewHelper.updateField(vid, row);
            item.setClickable(true);
            item.setOnClickListener(new OnDaylyClicker(pos));

            pos++;
        }
        // With exactly five days, the last one (the day the strip ends on) is shown in the summary
        // fields, its trips are loaded and the bar moves under it. Any other count clears the
        // summary fields and the trip list.
        if (_dayList.size() == 5) {
          row = _dayRows.node(_dayList.get(4));
            ViewHelper.updateField(_vid, row);
            loadList(row.get("txndate"));
            // Removing the bar and adding it again puts it after the cells in child order, so it
            // is drawn above them.
            _dayView.removeView(_daysel);
            _dayView.addView(_daysel);
            setDaySel(4);
        }
        else {
            ViewHelper.updateField(_vid, UtilsApp.gsSwap().node("clear"));
            _tripRows.clear();
            _list.clear();
            _tripAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Click listener for one day cell; its position indexes _dayList, so it stays valid only while
     * the strip order stays the same.
     */
    class OnDaylyClicker implements View.OnClickListener {
        int pos;
        OnDaylyClicker(int p) {
            pos = p;
        }
        @Override
        public void onClick(View view) {
            TreeNode row = _dayRows.node(_dayList.get(pos));
            ViewHelper.updateField(_vid, row);
            loadList(row.get("txndate"));
            setDaySel(pos);
        }
    }

    /**
     * Requests the trips of one day. It needs the tripqry config and an 8-character txndate, and
     * it sends bgdt/eddt in epoch seconds rather than the "YMd" strings used by the day query.
     */
    public void loadList(String txndate) {
        final String qryCode = _vcfg.get("tripqry");
        if( qryCode.isEmpty() )
            return;
        if( txndate.length() != 8 )
            return;
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(DateTime.parser(txndate, "yyyymmdd") * 1000);
            // The month in the string counts from 1 and Calendar's from 0, hence the minus one;
            // the time fields are then zeroed to get local midnight.
            calendar.set(Integer.parseInt(txndate.substring(0, 4)), Integer.parseInt(txndate.substring(4, 6)) - 1, Integer.parseInt(txndate.substring(6)));
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            long ctime = calendar.getTime().getTime();
            // The end is exactly 24 hours after the start, so the range covers only that day; for
            // example, start s gives end s + 86,400 seconds.
            long dtime = ctime + 24 * 3600 * 1000;
            UtilsApp.gsSwap().set("history.bgdt", Math.round(ctime / 1000.0) + "");
            UtilsApp.gsSwap().set("history.eddt", Math.round(dtime / 1000.0) + "");
            CmdHelper.ctrlAction(qryCode, _vid, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshData(int vid, TreeNode node) {

    }

    /**
     * Hides the waiting dialog and replaces the trip rows with body.rows from the reply. _list is
     * then rebuilt from the row keys before the adapter is told to redraw.
     */
    public void setData(TreeNode node) {
        UtilsDialog.hideWaiting();
        CmdHelper.delSlot(_slot);

        _list.clear();
        _tripRows.clear();
        _tripRows.replace(node.node("body.rows"));
        for (String key : _tripRows.enumerator(-1)) {
            _list.add(key);
        }
        _tripAdapter.notifyDataSetChanged();
    }


    /**
     * Routes a reply by sys_head.code: txncode goes to setData with the whole reply, and daycode
     * goes to setDaily with its body.
     */
    public void onNotify(TreeNode cfg, TreeNode rsp) {
        TreeNode body = rsp.node("body");
        String code = rsp.get("sys_head.code");
        if( code.equals(_vcfg.get("txncode"))) {
            _init_day = true;
            setData(rsp);
        }
        else if( code.equals(_vcfg.get("daycode")) ) {
            _init_day = true;
            setDaily(body);
        }
        else if( code.equals(_vcfg.get("delcode"))) {

        }
    }

    public boolean _init_day = false;
    public boolean _init_trip = false;

    /**
     * Callback for the delete command, holding the list position that was captured at long-click
     * time.
     */
    class DeleteDelegate implements IAction.Delegate {
        int _pos;
        public DeleteDelegate(int pos) {
            _pos = pos;
        }
        @Override
        public void beginExecute(int ret_code, TreeNode rsp) {

        }


        @Override
        public void finishExecute(int ret_code, TreeNode rspRows) {
            UtilsDialog.hideWaiting();
            CmdHelper.delSlot(_slot);
            // Only code 0 counts as a completed delete. The position captured at long-click time
            // is then dropped from _list and the list is redrawn.
            if( ret_code == 0 ) {
                _list.remove(_pos);
                _tripAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void endExecute(int ret_code, TreeNode rspRows) {

        }

        @Override
        public void exceptinExecute(int ret_code, TreeNode rspRows) {
            // On failure only the waiting dialog is hidden; the row stays in the list.
            UtilsDialog.hideWaiting();
        }
    }
    /**
     * Cached per-row data for a recycled cell; vid stays -1 until ViewHelper has built the cell.
     */
    public final class ViewHolder {
        public MyRelativeLayout layout;
        public int              vid = -1;
    }

    /**
     * Adapter over _list. getItem and getItemId carry no data, so the click handlers work from the
     * position instead.
     */
    public class MyListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyListAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return _list == null ? 0 : _list.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            Rect       rt = new Rect();
            TreeNode   cfg;
            if( convertView == null ) {
                String rowCode = _vcfg.get("tripcell");
                if (rowCode.isEmpty()) {
                    return null;
                }
                cfg = UtilsApp.gsAppCfg().node(rowCode);
                holder = new ViewHolder();
                holder.layout = new MyRelativeLayout(_layout.getContext());
                convertView = holder.layout;
                // The row is as wide as the screen, and its height is scaled from the configured
                // design size. For example, width 750, height 150 and a screen width of 1080 give
                // _ih = 150 × 1080 / 750 = 216.
                holder.layout._iw = ConfigActivity._width;
                holder.layout._vw = cfg.getInt("width");
                holder.layout._vh = cfg.getInt("height");
                holder.layout._ih = holder.layout._vh * holder.layout._iw / holder.layout._vw;
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                lp.leftMargin = 0;
                lp.topMargin = 0;
                lp.width = holder.layout._iw;
                lp.height = holder.layout._ih;
                rt.right = lp.width;
                rt.bottom = lp.height;
                holder.vid = ViewHelper.create(cfg, holder.layout, rt);
                convertView.setTag(holder);

                // The background setting "transparent" uses the built-in drawable, a value
                // starting with '@' is looked up as a resource and used only if found, and any
                // other value is loaded from assets.
                final String image = _vcfg.get("background.image");
                if (image.equalsIgnoreCase("transparent")) {
                    holder.layout.setBackgroundResource(R.drawable.transparent);
                } else if (!image.isEmpty()) {
                    int draw = 0;
                    holder.layout.setBackgroundResource(0);
                    if (image.charAt(0) == '@') {
                        draw = ResUtil.getDraw(image);
                        if (draw > 0) {
                            holder.layout.setBackgroundResource(draw);
                        }
                    } else {
                        holder.layout.setBackground(AssetsUtil.getDrawable(ConfigActivity._mainActivity, image));
                    }
                }

                holder.layout.setLayoutParams(lp);
            }
            else {
                // A recycled view brings back its holder, so the cell built earlier is refilled
                // instead of rebuilt.
                holder = (ViewHolder)convertView.getTag();
                if( holder.vid == -1 ) {
                    ViewHelper.release(holder.vid);
                }
            }

            TreeNode row = _tripRows.node(_list.get(position));
            // When either bgsdt or edsdt is set, times is overwritten with their difference. The
            // row in _tripRows is changed directly.
            if( row.getLong("bgsdt") > 0 || row.getLong("edsdt") > 0 ) {
                row.set("times","" + (row.getLong("edsdt") - row.getLong("bgsdt")));
            }

            // avgspd = trip / times × 3600, or 0 when either is not positive; for example, trip 30
            // and times 3600 give 30.0.
            if( row.getFloat("trip") <= 0 || row.getLong("times") <= 0 ) {
                row.set("avgspd", "0");
            }
            else {
                row.set("avgspd", "" + row.getFloat("trip")/row.getLong("times")*60*60);
            }
            // Binds the cell to the row's path in the trip cache, then fills its fields from the
            // row.
            ViewHelper.setTrans(holder.vid, _trans + "." + _list.get(position));
            ViewHelper.updateField(holder.vid, row);

            return convertView;
        }
    }
}

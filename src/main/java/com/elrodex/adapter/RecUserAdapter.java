/*
 * Shows a list of recommended users, each row with an avatar, a writer or VIP badge, a name, a
 * follow button and a selection check, and lets the user follow or unfollow each one over HTTP.
 * getView marks a row as followed when its user id is in the shared id_list, and the follow button
 * acts on the row's attention state: "0" posts a follow, while "1" or "2" opens a confirm dialog
 * whose yes button posts an unfollow. After a successful response the row state, id_list and the
 * running count num change, a what=0 message carrying num and id_list goes to the supplied
 * Handler, and the list is redrawn.
 */
package com.elrodex.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.elrodex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrodex.model.RectUserModel;
import com.elrodex.tool.Connector;
import com.elrodex.util.NetWorkUtil;
import com.elrodex.view.MyDialog;
import com.elrodex.elrodex.RecomentUserActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐用户的adapter
 */
public class RecUserAdapter extends BaseAdapter implements RecomentUserActivity.MyCallBack{

    /**
     * Running count of followed users, seeded from the constructor, raised by one on each
     * successful follow and lowered by one on each successful unfollow, then sent to the handler
     * in the message bundle.
     */
    private int num;
    private Handler myHandler;
    private Context context;
    private ArrayList<RectUserModel> mList;
    private ArrayList<String> mId_array;
    DisplayImageOptions options;
    ImageLoader imageLoader ;
    private LayoutInflater inflater;
    //是否选中的集合
    private static HashMap<Integer,Boolean> isSelected;
    /**
     * Sent as the xk_login_user_id form field with every follow and unfollow post.
     */
    private String xk_login_user_id;
    /**
     * Loading dialog created once by showMyDialog and reused by both requests; each request's
     * onFinish dismisses it.
     */
    private Dialog dialog;
    boolean flag = false;
    /**
     * The initializer is replaced by the constructor argument, so this is the caller's own list,
     * and adds and removes here change it for the caller too.
     */
    private ArrayList<String> id_list = new ArrayList<String>();

    /**
     * The selection map is static, so building a new adapter resets it for every holder of
     * getIsSelected().
     */
    public RecUserAdapter(Context context,ArrayList<RectUserModel> mList,ArrayList<String> id_list,DisplayImageOptions options,
                          ImageLoader imageLoader,String xk_login_user_id,Handler handler,int num) {
        this.context = context;
        this.mList = mList;
        this.id_list = id_list;
        this.options = options;
        this.imageLoader = imageLoader;
        this.xk_login_user_id=xk_login_user_id;
        inflater = LayoutInflater.from(context);
        isSelected = new HashMap<Integer,Boolean>();
        this.myHandler = handler;
        this.num = num;
        // 初始化数据
        initDate();
    }


    /**
     * Seeds a false flag for each index from 0 to size - 1, so that getView's unboxing of
     * getIsSelected().get(position) finds an entry for each row present when the adapter was
     * built.
     */
    private void initDate(){
        for(int i = 0; i < mList.size(); i++) {
            getIsSelected().put(i,false);
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; the list has no stable ids.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on each call and convertView is not reused, so each redraw
        // rebuilds the row from the model and binds new listeners to this position.
        View inflate_view = inflater.inflate(R.layout.item_recomment_user,null);
        ImageView iv_avatar = (ImageView)inflate_view.findViewById(R.id.gv_avatar);
        ImageView iv_vip = (ImageView)inflate_view.findViewById(R.id.gv_vip);
        ImageView iv_check = (ImageView)inflate_view.findViewById(R.id.gv_check);
        final TextView tv_add_attention = (TextView)inflate_view.findViewById(R.id.gv_add_attention);
        final TextView tv_username = (TextView)inflate_view.findViewById(R.id.gv_username);

        // The model's avatar value is a path appended to the backend's static base.
        imageLoader.displayImage(Connector.BASE + "/static/"+mList.get(position).getAvatar(),iv_avatar,options);

        // The writer badge wins over VIP: a user with is_writer "1" and vip "1" shows the
        // registration drawable. INVISIBLE rather than GONE keeps the badge's space in the layout.
        if (mList.get(position).getIs_writer().equals("1")){
            iv_vip.setImageResource(R.drawable.registration);
            iv_vip.setVisibility(View.VISIBLE);
        }else if(mList.get(position).getVip().equals("1")){
            iv_vip.setImageResource(R.drawable.vip);
            iv_vip.setVisibility(View.VISIBLE);
        }else{
            iv_vip.setVisibility(View.INVISIBLE);
        }

        // This writes into the model, not just the view. Any user whose id is in id_list becomes
        // "1", even one whose state was "2". For example, a follow answered with "2" adds the id,
        // and the redraw that follows shows the "1" background.
        for (int i =0;i<id_list.size();i++){
            if (id_list.get(i).equals(mList.get(position).getUser_id())){
                mList.get(position).setIs_attention("1");
            }
        }
        // States other than "0", "1" and "2" leave the button with the layout's default
        // background.
        String state = mList.get(position).getIs_attention();
        if (state.equals("0")){
            tv_add_attention.setBackgroundResource(R.drawable.attention_btn_click);
        }else if (state.equals("1")){
            tv_add_attention.setBackgroundResource(R.drawable.new_fans_btn);
        }else if (state.equals("2")){
            tv_add_attention.setBackgroundResource(R.drawable.hufen);
        }

        if (getIsSelected().get(position)){
            iv_check.setBackgroundResource(R.drawable.gv_check_yes);
        }else{
            iv_check.setBackgroundResource(R.drawable.gv_check_no);
        }

        tv_username.setText(mList.get(position).getUsername());

        // The state is read again at click time, so the action follows the model as it stands
        // after earlier requests, not as it was when drawn.
        tv_add_attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String state = mList.get(position).getIs_attention();
                if (state.equals("0")){
                    Add_Attention(mList.get(position).getUser_id(),tv_add_attention,position);
                }else if(state.equals("1")){
                    // States "1" and "2" both need confirmation before the unfollow request is
                    // sent.
                    AttintionWindow(v,mList.get(position).getUser_id(),tv_add_attention,position);
                }else if(state.equals("2")){
                    AttintionWindow(v,mList.get(position).getUser_id(),tv_add_attention,position);
                }
            }
        });
        return inflate_view;
    }

    /**
     * Static accessors, so every adapter instance and outside code share one selection map keyed
     * by row position.
     */
    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        RecUserAdapter.isSelected = isSelected;
    }

    /**
     * Implements RecomentUserActivity.MyCallBack. It returns its argument unchanged and does not
     * read the num field.
     */
    @Override
    public int getNum(int num) {
        return num;
    }

    /**
     * Only builds the dialog the first time and does not show it; callers set its text and call
     * show. requestWindowFeature comes before setContentView, as Android requires.
     */
    private void showMyDialog() {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.AlertDialgWriteBg);
            View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_loading, null);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(true);
        }
    }


    /**
     * Without a network this returns silently: no dialog, no request and no message.
     */
    private void Add_Attention(String id, final TextView tv, final int position){
        if (NetWorkUtil.isNetwork(context)) {
            showMyDialog();
            TextView tv_dialog = (TextView) dialog.findViewById(R.id.dialog_tv);
            tv_dialog.setText("正在关注中···");
            dialog.show();
            AsyncHttpClient client = new AsyncHttpClient();
            // Timeout in milliseconds, i.e. 20 seconds.
            client.setTimeout(20000);
            RequestParams params = new RequestParams();
            // String concatenation turns a null id into the text "null" rather than omitting the
            // field.
            params.put("id",""+id);
            params.put("xk_login_user_id",xk_login_user_id);
            client.post(Connector.ADD_ATTENTION, params, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    Log.d("C2", "onStart");
                    super.onStart();
                }

                @Deprecated
                @Override
                public void onSuccess(String content) {
                    Log.d("tag", "添加关注返回值  = " + content);
                    // A null or empty body gives an error toast and leaves the row unchanged.
                    if (content != null && !content.equals("")) {
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            // A body without a "standard" key throws JSONException, which is only
                            // printed; onFinish still dismisses the dialog.
                            String returnState = jsonObject.getString("standard");
                            if (returnState.equals("0")) {
                                // 失败
                                Toast.makeText(context, R.string.request_failure, Toast.LENGTH_SHORT).show();
                                // Restores the not-followed background after the server reports
                                // failure.
                                tv.setBackgroundResource(R.drawable.attention_btn_click);
                            } else if (returnState.equals("1")) {
                                mList.get(position).setIs_attention("1");
                                add_id_list(position);
                                Message msg = myHandler.obtainMessage();
                                msg.what = 0;
                                msg.obj = id_list;
                                Bundle b = new Bundle();
                                // Pre-increment, so the bundle carries the new count: num 3
                                // becomes 4 and 4 is sent.
                                b.putInt("num",++num);
                                b.putStringArrayList("id_list", id_list);
                                msg.setData(b);
                                myHandler.sendMessage(msg);
                                // Redraws the rows so the button backgrounds match the updated
                                // model and id_list.
                                notifyDataSetChanged();
                            } else if (returnState.equals("2")) {
                                mList.get(position).setIs_attention("2");
                                add_id_list(position);
                                Message msg = myHandler.obtainMessage();
                                msg.what = 0;
                                msg.obj = id_list;
                                Bundle b = new Bundle();
                                b.putInt("num",++num);
                                b.putStringArrayList("id_list", id_list);
                                msg.setData(b);
                                myHandler.sendMessage(msg);
                                notifyDataSetChanged();
                            }else{
                                Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                    }

                }

                @Deprecated
                @Override
                public void onFailure(Throwable error) {
                    Log.d("tag", "attention error = " + error);
                    super.onFailure(error);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dialog.dismiss();
                }

            });
        }
    }

    /**
     * Mirrors Add_Attention for unfollowing. Without a network nothing happens.
     */
    private void Delete_Attention(String id, final TextView tv, final int position){
        if (NetWorkUtil.isNetwork(context)) {
            showMyDialog();
            TextView tv_dialog = (TextView) dialog.findViewById(R.id.dialog_tv);
            tv_dialog.setText("正在取消···");
            dialog.show();

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(20000);
            RequestParams params = new RequestParams();
            params.put("id", "" + id);
            params.put("xk_login_user_id",xk_login_user_id);
            Log.d("C2", "取消关注");
            client.post(Connector.DELETE_ATTENTION, params,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onStart() {
                            Log.d("C2", "onStart");
                            super.onStart();
                        }

                        @Deprecated
                        @Override
                        public void onSuccess(String content) {
                            Log.d("C2", "取消关注返回值  = " + content);
                            // Only null is rejected here. An empty body reaches new JSONObject,
                            // which throws JSONException, and that is caught and printed.
                            if (!(content == null)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(content);
                                    String returnState = jsonObject.getString("standard");
                                    if (returnState.equals("0")) {
                                        // 失败
                                        Toast.makeText(context, R.string.request_failure, Toast.LENGTH_SHORT).show();
                                    } else if (returnState.equals("1")) {
                                        // 取消关注成功
                                        mList.get(position).setIs_attention("0");
                                        // Decremented before it is packed into the bundle, so num
                                        // 4 sends 3.
                                        --num;
                                        // 移除关注id的列表
                                        remore_id_list(position);
                                        Message msg = myHandler.obtainMessage();
                                        msg.what = 0;
                                        msg.obj = id_list;
                                        Bundle b = new Bundle();
                                        b.putInt("num",num);
                                        b.putStringArrayList("id_list", id_list);
                                        msg.setData(b);
                                        myHandler.sendMessage(msg);
                                        notifyDataSetChanged();
                                    }else{
                                        Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Deprecated
                        @Override
                        public void onFailure(Throwable error) {
                            Log.d("C2", "attention error = " + error);

                            super.onFailure(error);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            dialog.dismiss();
                        }
                    });
        }
    }

    // 添加id关注列表
    private void add_id_list(int position){
        // Linear scan that returns early if the id is already present, so a repeated follow adds
        // no duplicate.
        for (int i=0;i<id_list.size();i++){
            if (id_list.get(i).equals(mList.get(position).getUser_id())){
                return;
            }
        }
        id_list.add(mList.get(position).getUser_id());
    }
    // 删除id关注列表
    private void remore_id_list(int position){
        // Removes entries equal to this row's user id by scanning the list by index.
        for (int i=0;i<id_list.size();i++){
            if (id_list.get(i).equals(mList.get(position).getUser_id())){
                id_list.remove(i);
            }
        }
    }

    /**
     * Opens a new confirm dialog on each click. Yes sends the unfollow and closes the dialog; no
     * only closes it.
     */
    private void AttintionWindow(View v, final String id, final TextView tv, final int position){
        final Dialog popupWindowView = new MyDialog(context,R.style.My_Dialog);
        popupWindowView.setContentView(R.layout.my_dialog);
        popupWindowView.show();
        final TextView dialog_yes = (TextView)popupWindowView.findViewById(R.id.dialog_yes);
        final TextView dialog_no = (TextView)popupWindowView.findViewById(R.id.dialog_no);
        dialog_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Delete_Attention(id,tv,position);
                popupWindowView.dismiss();
            }
        });

        dialog_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindowView.dismiss();
            }
        });
    }

}

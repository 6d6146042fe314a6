/*
 * Shows a list of user records as rows with an avatar, user name, rich content text, up to three
 * thumbnails, a badge and a creation time. getView reuses row views through ViewHolder and
 * rebuilds each row's content. Links produced by StringLink.getAT and Html.fromHtml are swapped
 * for getUserName spans before expression images are applied. Clicking a link either opens the
 * row's book details, or calls getUserid, which looks the nickname up over HTTP and opens the
 * logged-in user's own page (More) or another user's page (Attention). The static state flag is
 * shared by every instance and is set to false by each link click.
 */
package com.elrodex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.elrodex.R;
import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrodex.face.FaceConversionUtil;
import com.elrodex.json.Jsonanalysis;
import com.elrodex.model.ForwardingRecordModel;
import com.elrodex.model.Url_List_Model;
import com.elrodex.model.Userid;
import com.elrodex.tool.Connector;
import com.elrodex.util.DateUtil;
import com.elrodex.util.StringLink;
import com.elrodex.elrodex.Attention;
import com.elrodex.elrodex.Details_novel_test;
import com.elrodex.elrodex.More;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter keeps the caller's list rather than a copy, so getCount and every bind read whatever
 * that list holds at the time.
 */
public class ForwardingRecordAdapter extends BaseAdapter {
    private Context mContext;
    private List<ForwardingRecordModel> list;
    private String xk_login_user_id;//登录时用户id
    ImageLoader imageLoader;//用于异步解析图片
    DisplayImageOptions options;//用于异步解析图片
    BitmapUtils bitmapUtils;
    public static boolean state = true;

    /**
     * Two image loaders are used: the injected ImageLoader and options draw avatars, while the
     * BitmapUtils built here draws thumbnails. Thumbnails are decoded as RGB_565 at most 50x50,
     * and img_bac is shown both while loading and when loading fails.
     */
    public ForwardingRecordAdapter(Context context, List<ForwardingRecordModel> list, String login_user_id, DisplayImageOptions options, ImageLoader imageLoader) {
        this.mContext = context;
        this.list = list;
        this.xk_login_user_id = login_user_id;
        this.imageLoader = imageLoader;
        this.options = options;
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.img_bac);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.img_bac);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDefaultBitmapMaxSize(50, 50);
    }

    @Override
    public int getCount() {

        return list.size();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Every view property is set on every call, on both branches of the visibility and text
     * checks. A recycled row therefore never keeps thumbnails, badge, date or click target from
     * the row it showed before.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.forwarding_record_adapter, null);
            viewHolder.item_user_name = (TextView) convertView.findViewById(R.id.item_user_name);
            viewHolder.item_user_content = (TextView) convertView.findViewById(R.id.item_user_content);
            viewHolder.item_user_data = (TextView) convertView.findViewById(R.id.item_user_data);
            viewHolder.mine_xk_vip = (ImageView) convertView.findViewById(R.id.mine_xk_vip);
            viewHolder.picture = (ImageView) convertView.findViewById(R.id.picture);
            viewHolder.delete_show = (Button) convertView.findViewById(R.id.del);
            viewHolder.one_img = (ImageView) convertView.findViewById(R.id.one_img);
            viewHolder.two_img = (ImageView) convertView.findViewById(R.id.two_img);
            viewHolder.three_img = (ImageView) convertView.findViewById(R.id.three_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Only the first three URLs are displayed; entries from index 3 on are ignored by the
        // loop.
        List<Url_List_Model> urllist = list.get(position).getUrl_list();
        int img_num = urllist.size();
        String[] imageUrls = new String[img_num];

        // With no images all three slots are hidden here, because the loop below never runs.
        if (urllist.size() == 0) {//无图时隐藏所有imageview
            viewHolder.one_img.setVisibility(View.GONE);
            viewHolder.two_img.setVisibility(View.GONE);
            viewHolder.three_img.setVisibility(View.GONE);
        }
        // Each step hides the slots after it, so the last step leaves exactly the right count
        // visible. With two URLs, i=0 shows one and hides two and three, then i=1 shows two and
        // hides three again, leaving one and two visible.
        for (int i = 0; i < urllist.size(); i++) {

            if (i == 0) {//图片为1张时
                viewHolder.one_img.setVisibility(View.VISIBLE);//显示1号img

                viewHolder.two_img.setVisibility(View.GONE);
                viewHolder.three_img.setVisibility(View.GONE);//2、3号皆不显示

                bitmapUtils.display(viewHolder.one_img, urllist.get(i).getUrl());//设置图片路径
                imageUrls[0] = urllist.get(i).getUrl();
            }
            if (i == 1) {//图片为2张时
                viewHolder.two_img.setVisibility(View.VISIBLE);//显示2号img
                viewHolder.three_img.setVisibility(View.GONE);
                bitmapUtils.display(viewHolder.two_img, urllist.get(i).getUrl());//设置图片路径
                imageUrls[1] = urllist.get(i).getUrl();
            }
            if (i == 2) {//图片为3张时
                viewHolder.three_img.setVisibility(View.VISIBLE);//显示3号img
                bitmapUtils.display(viewHolder.three_img, urllist.get(i).getUrl());//设置图片路径
                imageUrls[2] = urllist.get(i).getUrl();
            }
        }
        viewHolder.item_user_name.setText(list.get(position).getUsername());
        // The movement method is what lets ClickableSpan instances in the TextView receive taps.
        viewHolder.item_user_content.setText(Html.fromHtml(StringLink.getAT(list.get(position).getComcontent())));//优化超链接显示功能#
        viewHolder.item_user_content.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence user_content = viewHolder.item_user_content.getText();
        // fromHtml normally yields a Spanned, and setText may keep it spannable; if the text is
        // not a Spannable this block is skipped and the plain links stay.
        if (user_content instanceof Spannable) {
            int end = user_content.length();
            Spannable sp = (Spannable) viewHolder.item_user_content.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            // The builder copies the text and clearSpans drops the original URLSpans, so only the
            // getUserName spans added below handle clicks. The span positions are still read from
            // sp, which was not cleared.
            SpannableStringBuilder style = new SpannableStringBuilder(user_content);
            style.clearSpans();
            for (URLSpan url : urls) {
                getUserName myURLSpan = new getUserName(url.getURL(), mContext, list.get(position).getBookId(), xk_login_user_id, list.get(position).getUsername());
                // SPAN_EXCLUSIVE_INCLUSIVE lets the span grow over text inserted at its end but
                // not at its start.
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            // mContext must be an Activity here, or the cast throws. The screen width is passed on
            // so FaceConversionUtil can size expression images.
            int screenWidth = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
            SpannableString spannableTemp = FaceConversionUtil.getInstace().getExpressionString(mContext, style, screenWidth, true);
            viewHolder.item_user_content.setText(spannableTemp);
        }

        // getVip and getIs_writer must not return null, since equals is called on them directly.
        String isVIP = list.get(position).getVip();
        String is_writer = list.get(position).getIs_writer();

        if (isVIP.equals("1")) {
            viewHolder.mine_xk_vip.setVisibility(View.VISIBLE);
            viewHolder.mine_xk_vip.setBackgroundResource(R.drawable.vip);
        } else {
            viewHolder.mine_xk_vip.setVisibility(View.GONE);
        }
        // The writer check runs after the VIP check, so the writer drawable wins. With vip "1" and
        // is_writer "1" the badge shows registration; with vip "0" and is_writer "1" it is first
        // hidden, then shown again with registration.
        if (is_writer.equals("1")) {
            viewHolder.mine_xk_vip.setVisibility(View.VISIBLE);
            viewHolder.mine_xk_vip.setBackgroundResource(R.drawable.registration);
        }
        // The date is a timestamp string; a null value or the literal text "null" leaves the field
        // empty.
        if (!(list.get(position).getCdate() == null) && !list.get(position).getCdate().equals("null")) {
            String create_time = list.get(position).getCdate();
            String create_time_ = DateUtil.pTimeStampToJDatetime(Long.valueOf(create_time), "yyyy-MM-dd");
            String now = DateUtil.date_(new Date(), "yyyy-MM-dd");
            // A record from today shows only its time, for example 14:05:09, while an older one
            // shows its date, for example 2019-03-02. Each branch formats the same timestamp
            // again.
            if (create_time_.equals(now)) {
                create_time_ = DateUtil.pTimeStampToJDatetime(Long.valueOf(create_time), "HH:mm:ss");
            } else {
                create_time_ = DateUtil.pTimeStampToJDatetime(Long.valueOf(create_time), "yyyy-MM-dd");
            }
            viewHolder.item_user_data.setText(create_time_);
        } else {
            viewHolder.item_user_data.setText("");
        }
        // A new listener is attached on each bind and captures this call's final position, so a
        // recycled view opens the user of the row it now shows.
        viewHolder.picture.setOnClickListener(new View.OnClickListener() {//头像添加点击事件

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, Attention.class);
                intent.putExtra("user_name", list.get(position).getUsername());
                intent.putExtra("id", list.get(position).getUser_id());
                intent.putExtra("xk_login_user_id", xk_login_user_id);
                intent.putExtra("type", "mine");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
        imageLoader.displayImage(list.get(position).getAvatar(), viewHolder.picture, options);
        return convertView;
    }

    /**
     * Holds the child views looked up once when a row is inflated and stored as the row's tag, so
     * later binds skip findViewById.
     */
    public final class ViewHolder {
        TextView item_user_name;
        TextView item_user_content;
        TextView item_user_data;
        ImageView mine_xk_vip, picture;
        Button delete_show;
        ImageView one_img, two_img, three_img;

    }

    /*******************用于超链接*************************************************/
    private static class getUserName extends ClickableSpan {
        private String user_name;
        private Context context;
        private String id;
        private String xk_login_user_id;

        /**
         * The first argument is the link URL, and it is stored as user_name. The id is the row's
         * book id.
         */
        getUserName(String url, Context context, String id, String xk_login_user_id, String user_id) {
            user_name = url;
            this.context = context;
            this.id = id;
            this.xk_login_user_id = xk_login_user_id;
        }

        /**
         * Links keep the paint's link color but drop the underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);//设置url颜色
            ds.setUnderlineText(false);//去除url下划线
        }

        @Override
        public void onClick(View view) {

            // The flag is static, so this write is seen by every adapter instance.
            state = false;

            // A link whose text contains "#" opens the novel details for this row's book id.
            // Any other link is taken as an @mention: the first "@" is stripped, and the user is
            // looked up by nickname.
            if (user_name.indexOf("#") != -1) {
                Intent intent = new Intent(context, Details_novel_test.class);
                intent.putExtra("details_novel", id);
                Log.d("C90", "我的关注界面传值 bookid = " + id);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                getUserid(context, xk_login_user_id, remove(user_name, "@", 1));//用户id不可用,根据昵称跳转到相应的模块
            }
        }
    }

    public static String remove(String str, String flag, int num) {

        if (num == 1) {
            int index = str.indexOf(flag);
            return str.substring(0, index) + str.substring(index + 1);
        } else {
            int index = str.indexOf(flag);
            return str.substring(0, index + 1) + remove(str.substring(index + 1), flag, num - 1);
        }

    }


    /**
     * Asks the server for the user id that belongs to a nickname and opens a page from the reply.
     * The request is asynchronous, so this returns at once and the navigation happens later in the
     * handler.
     */
    private static void getUserid(final Context context, final String xk_login_user_id, final String username) {
        //创建异步请求对象
        AsyncHttpClient client = new AsyncHttpClient();
        //设置请求超时
        client.setTimeout(20000);
        //创建请求参数
        RequestParams params = new RequestParams();
        // The nickname is sent as the username query parameter of a GET with a 20000 ms timeout.
        params.put("username", username);

        client.get(Connector.GET_USERID, params, new AsyncHttpResponseHandler() {//获取用户的普通信息
            @Override
            public void onStart() {

                Log.d("C2", "onStart");
                super.onStart();
            }

            @Deprecated
            @Override
            public void onSuccess(String content) {

                super.onSuccess(content);
                // If the body is not valid JSON, the exception is only printed and jsonObject
                // stays null when it is passed to Jsonanalysis.
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("C2", "返回的userid -》" + content);
                Userid userid = Jsonanalysis.getuUserid(jsonObject);
                // The server answers errors in the same field as the id, so these two message
                // strings are matched exactly and shown to the user as a toast instead of being
                // used as an id.
                if (userid.getUserid().equals("昵称不能为空!") || userid.getUserid().equals("昵称不存在")) {
                    Toast.makeText(context, userid.getUserid(), Toast.LENGTH_SHORT).show();

                } else {
                    // When the nickname belongs to the logged-in user, the profile sent to More is
                    // read from the user_info preferences, each value defaulting to an empty
                    // string if absent.
                    if (userid.getUserid().equals(xk_login_user_id)) {
                        SharedPreferences sharedPreferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                        String user_name = sharedPreferences.getString("user_name", "");
                        String vip = sharedPreferences.getString(
                                "vip", "");
                        String avatar = sharedPreferences.getString(
                                "avatar", "");
                        String is_writer = sharedPreferences.getString("is_writer", "");

                        Intent intent = new Intent(context, More.class);
                        intent.putExtra("id", userid.getUserid());
                        intent.putExtra("user_name", user_name);
                        intent.putExtra("vip", vip);
                        intent.putExtra("avatar", avatar);
                        intent.putExtra("is_writer", is_writer);
                        intent.putExtra("xk_login_user_id", xk_login_user_id);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        // Any other user opens Attention with the same extras the avatar click in
                        // getView sends.
                        Intent intent = new Intent(context, Attention.class);
                        intent.putExtra("user_name", username);
                        intent.putExtra("id", userid.getUserid().toString());
                        intent.putExtra("xk_login_user_id", xk_login_user_id);
                        intent.putExtra("type", "mine");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }

                }

            }

            @SuppressLint("ShowToast")
            @Override
            public void onFailure(Throwable error) {

                // A failed request is only logged, so a mention tap that fails leaves the screen
                // unchanged.
                Log.d("C2", "attention error = " + error);
            }

            @Override
            public void onFinish() {

                super.onFinish();
                Log.d("C2", "onFinish");
            }
        });

    }

}

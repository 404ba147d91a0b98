/*
 * Lists the replies of one BigComment inside its parent row, either collapsed to four rows or
 * expanded to the whole reply list. Collapsed mode applies while the main comment's openMore flag
 * is false and the layer count exceeds 4. In that mode rows 0 and 1 show the first two replies,
 * row 2 is a "more" row, and row 3 shows the last reply. Tapping "more" sets openMore and runs
 * OpenCommentTask, which fetches the full reply list and replaces mItems on the main thread.
 * Praise, expand and reply taps work as in the parent adapter, writing into the shared
 * LayerComment objects and calling notifyDataSetChanged.
 */
package com.raltetix.news.qfxw.comment;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetix.news.qfxw.R;
import com.raltetix.news.qfxw.common.AppContents;
import com.raltetix.news.qfxw.newparam.BigComment;
import com.raltetix.news.qfxw.newparam.LatestCommentParam;
import com.raltetix.news.qfxw.newparam.LayerComment;
import com.raltetix.news.qfxw.newparam.OpenCommentsResult;
import com.raltetix.news.qfxw.newparam.PraiseParam;
import com.raltetix.news.qfxw.result.PraiseJsonResult;
import com.totyu.lib.communication.http.JSONAccessor;

import java.util.ArrayList;
import java.util.List;

public class TextAdapter extends BaseAdapter {
    /**
     * Replaced by setLayerComment with the BigComment's own reply list, so clear() and
     * OpenCommentTask change that model list directly.
     */
    private List<LayerComment> mItems = new ArrayList<LayerComment>();
    private Context mContext;

    private final LayoutInflater layoutInflater;
    private static final int NUMBER_PER_LINE = 12;
    private static final int VIDEO_CONTENT_DESC_MAX_LINE = 4;
    private static final int IsMostBottom = 1;
    /**
     * Expand-control threshold: 12 × 4 = 48 characters.
     */
    public static final int TOTAL = NUMBER_PER_LINE
            * VIDEO_CONTENT_DESC_MAX_LINE;
    /**
     * View types: an ordinary reply row, or the "more" row that starts loading the full list.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_MORE = 1;
    private static final int SHRINK_UP_STATE = 1;
    private static final int SPREAD_STATE = 2;
    private static int mState = SHRINK_UP_STATE;
    /**
     * The thread's main comment. Its openMore flag selects collapsed or expanded mode in getCount,
     * getViewTypeCount, getItem and getView.
     */
    private LayerComment mainLaycomm;
    private LayCommentListener commentListener;
    private BigComment bigcomment;

    /**
     * Must be called before the adapter is used, because getCount reads bigcomment. All three
     * fields come from the same BigComment.
     */
    public void setLayerComment(BigComment bigcomment) {
        this.bigcomment = bigcomment;
        this.mItems = bigcomment.getLayerCommentList();
        this.mainLaycomm = bigcomment.getMainComment();
    }

    public TextAdapter(Context mcontext) {
        mContext = mcontext;
        layoutInflater = LayoutInflater.from(mcontext);
    }

    /**
     * Example: a layer count of 9 with openMore false gives 4 rows. After expanding, the row count
     * is the list size, which OpenCommentTask may have replaced with the full fetched list.
     */
    public int getCount() {

        if (bigcomment.getLayerCount() > 4
                && mainLaycomm != null
                && !mainLaycomm.isOpenMore()) {
            return 4;
        } else {

            return this.mItems.size();
        }

    }

    /**
     * There are two types only in collapsed mode with more than three rows, which is when row 2
     * becomes the "more" row. The value is recomputed from the current state on each call.
     */
    public int getViewTypeCount() {
        if (mainLaycomm != null && !mainLaycomm.isOpenMore()
                && this.getCount() > 3) {

            return 2;
        } else {
            return 1;
        }

    }

    public int getItemViewType(int position) {

        // Only position 2 gets the "more" layout.
        if (this.getViewTypeCount() == 2 && position == 2) {
            return TYPE_MORE;
        } else {
            return TYPE_ITEM;
        }

    }

    @SuppressWarnings("unused")
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int type = getItemViewType(position);

        // A new row inflates the layout for its type and looks up only that layout's views.
        // ListView hands back recycled rows of the same type, so the reused holder has the views
        // the binding below needs.
        if (convertView == null) {

            holder = new ViewHolder();
            switch (type) {

                case TYPE_ITEM:

                    convertView = layoutInflater.inflate(R.layout.item_text,
                            null);
                    holder.nicheng = convertView
                            .findViewById(R.id.nicheng_text);
                    holder.pinlun_shutext = convertView
                            .findViewById(R.id.pinlun_shutext);
                    holder.dian_zanimg = convertView
                            .findViewById(R.id.dian_zanimg);
                    holder.pindetail = convertView
                            .findViewById(R.id.pinlun_detail);
                    holder.number = convertView
                            .findViewById(R.id.number);

                    holder.allshow = convertView
                            .findViewById(R.id.allshow);

                    holder.rel_look = convertView
                            .findViewById(R.id.rellook);

                    break;

                case TYPE_MORE:

                    convertView = layoutInflater.inflate(R.layout.item_more,
                            null);
                    holder.line_more = convertView
                            .findViewById(R.id.line_more);

                    break;

            }

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        switch (type) {

            case TYPE_ITEM:

                // With the 48-character threshold, a 50-character reply shows rel_look.
                if (getItem(position) != null) {
                    if (getItem(position).getDetail().length() > TOTAL) {
                        holder.rel_look.setVisibility(View.VISIBLE);

                    } else {
                        holder.rel_look.setVisibility(View.GONE);

                    }

                }

                // Expanded mode binds each position straight to mItems.
                if (mainLaycomm != null && mainLaycomm.isOpenMore()) {

                    holder.pindetail.setText(getItem(position).getDetail());
                    holder.number.setText(getItem(position).getLayerRowNum()
                            + "");
                    holder.nicheng.setText(getItem(position).getUserName());
                    holder.pinlun_shutext.setText(getItem(position)
                            .getZambiaCount() + "");

                    holder.pindetail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 回复子中的点几个
                            if (getItem(position).getUserIdx() != (int) AppContents
                                    .getUserInfo().getUserId()) {
                                if (commentListener != null) {
                                    commentListener.LayComment(getItem(position));
                                }
                            }
                        }
                    });
                } else {

                    if (3 == position) {
                        // collapsed list: the fourth row shows the last reply
                        holder.pindetail.setText(getItem(mItems.size() - 1)
                                .getDetail());
                        holder.number.setText(getItem(mItems.size() - 1)
                                .getLayerRowNum() + "");
                        holder.nicheng.setText(getItem(mItems.size() - 1)
                                .getUserName());
                        holder.pinlun_shutext.setText(getItem(mItems.size() - 1)
                                .getZambiaCount() + "");

                        // Taps on another user's last reply start a reply to it. Own replies are
                        // ignored, using the same int-cast user id check as the main comment.
                        holder.pindetail
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // 回复子中的点几个
                                        if (getItem(mItems.size() - 1)
                                                .getUserIdx() != (int) AppContents
                                                .getUserInfo().getUserId()) {
                                            if (commentListener != null) {
                                                commentListener
                                                        .LayComment(getItem(mItems
                                                                .size() - 1));
                                            }
                                        }
                                    }
                                });
                    } else {
                        // Positions 0 and 1 of the collapsed list read mItems directly. Row 2 is
                        // the "more" row, so the reply at index 2 is not shown until the list is
                        // expanded.
                        holder.pindetail.setText(getItem(position).getDetail());
                        holder.number.setText(getItem(position).getLayerRowNum()
                                + "");
                        holder.nicheng.setText(getItem(position).getUserName());
                        holder.pinlun_shutext.setText(getItem(position)
                                .getZambiaCount() + "");

                        holder.pindetail
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // 回复子中的点几个
                                        if (getItem(position).getUserIdx() != (int) AppContents
                                                .getUserInfo().getUserId()) {
                                            if (commentListener != null) {
                                                int id = getItem(position).getIdx();
                                                System.out.print("这是子回复里面的回复id" + id);
                                                commentListener
                                                        .LayComment(getItem(position));
                                            }
                                        }
                                    }
                                });

                    }
                }

                // A server-side praise (1) tints the icon and sets ishasclick, so a later tap does
                // not count it twice.
                if (1 == getItem(position).getIsPraised()) {
                    holder.dian_zanimg.setColorFilter(Color
                            .parseColor("#FF0000"));
                    getItem(position).setIshasclick(true);
                } else {
                    holder.dian_zanimg.clearColorFilter();
                }

                final ImageView clicklikeimg = holder.dian_zanimg;
                holder.dian_zanimg.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The request is sent on every tap, but the local tint, animation and +1
                        // to the count happen only on the first tap, guarded by ishasclick.
                        new PraiseTask(getItem(position), clicklikeimg)
                                .execute();

                        if (!getItem(position).isIshasclick()) {
                            clicklikeimg.setColorFilter(Color
                                    .parseColor("#FF0000"));

                            clicklikeimg.startAnimation(AnimationUtils
                                    .loadAnimation(mContext,
                                            R.anim.trans_click_a_like));

                            getItem(position).setIshasclick(true);
                            getItem(position).setIsPraised(1);
                            getItem(position).setZambiaCount(getItem(position).getZambiaCount() + 1);

                            notifyDataSetChanged();
                        }

                    }
                });

                final TextView contentText = holder.pindetail;
                // Each reply's own ishasMore flag chooses 4 lines or no limit. The allshow tap
                // flips the flag and redraws.
                if (!getItem(position).ishasMore()) {
                    contentText.setMaxLines(VIDEO_CONTENT_DESC_MAX_LINE);
                    contentText.requestLayout();
                } else {
                    contentText.setMaxLines(Integer.MAX_VALUE);
                    contentText.requestLayout();
                }

                holder.allshow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getItem(position).sethasMore(
                                !getItem(position).ishasMore());
                        notifyDataSetChanged();
                    }
                });

                break;

            case TYPE_MORE:
                // mainLaycomm is set here, since the "more" type exists only when it is non-null.
                // openMore is set before the request, so getCount and getItem switch to the full
                // list. The rows are bound again only when OpenCommentTask ends and calls
                // notifyDataSetChanged.
                holder.line_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mainLaycomm.setOpenMore(true);

                        new OpenCommentTask().execute();

                    }
                });

                break;

        }

        return convertView;
    }

    /**
     * Holds the views of one row type only: the reply fields for TYPE_ITEM, or line_more for
     * TYPE_MORE.
     */
    class ViewHolder {

        TextView nicheng, pinlun_shutext, pindetail, number;
        @SuppressWarnings("unused")
        LinearLayout line_more;
        @SuppressWarnings("unused")
        ImageView dian_zanimg, allshow;
        RelativeLayout rel_look;

    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Collapsed mode maps position 3 to the last reply: with 7 replies, getItem(3) returns index
     * 6. Every other position indexes mItems directly.
     */
    public LayerComment getItem(int position) {

        if (mainLaycomm != null && !mainLaycomm.isOpenMore()
                && this.getCount() > 3 && position == 3) {

            return mItems.get(mItems.size() - 1);
        } else {
            return mItems.get(position);
        }

    }

    /**
     * The parent adapter registers a listener here that forwards reply taps to its own
     * MainCommentListener.
     */
    public void setLayCommentListener(LayCommentListener laycommentListener) {
        this.commentListener = laycommentListener;
    }

    public interface LayCommentListener {
        public void LayComment(LayerComment layercomdata);

    }

    /**
     * Same lookup as the parent adapter: the telephony device id, or a fixed default when that is
     * null.
     */
    private String getDeviceId() {
        TelephonyManager tm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = "000000000000000";
        if (tm.getDeviceId() != null) {
            deviceId = tm.getDeviceId();
        }
        return deviceId;
    }

    /**
     * Zeroes the layer count so getCount leaves collapsed mode, then empties the list. That list
     * is the BigComment's own list when it was set through setLayerComment.
     */
    public void clear() {
        bigcomment.setLayerCount(0);
        this.mItems.clear();
    }

    /**
     * Sends one praise for a reply and toasts the server message when one is returned. The local
     * UI change made in the tap handler is kept either way.
     */
    private class PraiseTask extends AsyncTask<Void, Void, PraiseJsonResult> {

        private LayerComment mainComment;
        ImageView dian_zanimg;

        public PraiseTask(LayerComment mainComment, ImageView dian_zanimg) {
            this.mainComment = mainComment;
            this.dian_zanimg = dian_zanimg;
        }

        @Override
        protected PraiseJsonResult doInBackground(Void... params) {
            JSONAccessor accessor = new JSONAccessor(mContext, 1);

            // 生成参数对象
            PraiseParam param = new PraiseParam();
            // Same request as the parent adapter's praise: constant type value and group index,
            // plus the reply's index and the current user's id and session token.
            param.setTypeValue(11);
            param.setTypeIndex(mainComment.getIdx());
            param.setUserIdx(String.valueOf(AppContents.getUserInfo()
                    .getUserId()));
            param.setToken(AppContents.getUserInfo().getSessionId());
            param.setDeviceKey(getDeviceId());
            param.setNewspaperGroupIdx(Integer
                    .parseInt("9999"));

            return accessor.execute("https://cms.news.example/api/Article/PostArticleZambia",
                    param, PraiseJsonResult.class);
        }

        @Override
        protected void onPostExecute(PraiseJsonResult result) {
            super.onPostExecute(result);

            // 如果解析没成功或者返回值报错,不过不回覆或者不解析数据,直接返回解析失败
            if (result == null || result.getMessage() == null
                    || result.getMessage().length() <= 0) {
                return;
            }

            // Both outcomes only show the message; nothing in the model changes here.
            if (result.Result) {

                Toast.makeText(mContext, result.Message, Toast.LENGTH_SHORT)
                        .show();

            } else {

                Toast.makeText(mContext, result.Message, Toast.LENGTH_SHORT)
                        .show();

                return;
            }

        }

    }

	/**
	 * Fetches every reply of the main comment on a background thread and swaps them into mItems on
	 * the main thread. A failed fetch returns the list to collapsed mode.
	 */
	private class OpenCommentTask extends AsyncTask<Boolean, Void, Boolean> {
        /**
         * Set in doInBackground only when the fetch succeeds with data, and read in onPostExecute.
         */
        private List<LayerComment> loaded;

        @Override
        protected Boolean doInBackground(Boolean... params) {

            JSONAccessor accessor = new JSONAccessor(mContext, 2);
            LatestCommentParam param = new LatestCommentParam();

            // Asks for the replies of the main comment by its index, sending the user's session
            // token.
            param.setId(mainLaycomm.getIdx());

            param.setToken(AppContents.getUserInfo().getSessionId());

            OpenCommentsResult commentResult = accessor.execute(
                    "https://cms.news.example/api/CommentApi/GetLayarList/", param,
                    OpenCommentsResult.class);

            // A null result counts as failure, which sets openMore back to false in onPostExecute.
            if (commentResult == null) {

                return false;
            } else {

                if (commentResult.isStatus() && commentResult.getData().size() > 0) {

                    int resultsize = commentResult.getData().size();

                    // Drop the bottom-most entry, which is shown as the main comment
                    for (int i = 0; i < resultsize; i++) {
                        // Only the first flagged entry is removed; if none is flagged, the whole
                        // list is kept.
                        if (commentResult.getData().get(i).getIsMostBottom() == IsMostBottom) {
                            commentResult.getData().remove(i);
                            break;
                        }
                    }

                    // The list is shown on the main thread: it is replaced in onPostExecute
                    loaded = commentResult.getData();
                }

            }

            // A successful status with no data still returns true but leaves loaded null, so
            // mItems is kept and openMore stays true.
            return commentResult.isStatus();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // clear and addAll change the list object in place, so the BigComment shared with the
            // parent row now holds the full reply list as well.
            if (result) {
                if (loaded != null) {
                    mItems.clear();
                    mItems.addAll(loaded);
                }
            } else {
                // Not loaded: the list stays collapsed with its "more" row
                mainLaycomm.setOpenMore(false);
            }
            // Called in both cases so the list view re-reads getCount and getItem after openMore
            // has settled.
            notifyDataSetChanged();
        }

    }

}

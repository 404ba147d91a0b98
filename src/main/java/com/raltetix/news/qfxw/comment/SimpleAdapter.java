/*
 * Binds a list of BigComment threads to rows that each show one main comment (avatar, name,
 * relative post time, praise count and collapsible text) plus a nested TextAdapter list of its
 * replies. On first bind, the reply flagged as bottom-most is moved out of the reply list and
 * becomes the main comment, so later binds reuse it. Praise taps update the model at once and send
 * a PraiseTask in the background. Expand taps flip a per-comment flag and call
 * notifyDataSetChanged, so getView redraws from the model. Taps on another user's main comment or
 * on any reply go to the single MainCommentListener set through setMainCommentListener.
 */
package com.raltetix.news.qfxw.comment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetix.news.qfxw.R;
import com.raltetix.news.qfxw.common.AppContents;
import com.raltetix.news.qfxw.newparam.BigComment;
import com.raltetix.news.qfxw.newparam.LayerComment;
import com.raltetix.news.qfxw.newparam.PraiseParam;
import com.raltetix.news.qfxw.result.PraiseJsonResult;
import com.raltetix.news.qfxw.util.DateUtils;
import com.raltetix.news.qfxw.view.CircleTransform;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.totyu.lib.communication.http.JSONAccessor;

import java.text.ParseException;
import java.util.List;

public class SimpleAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied: getView changes these BigComment objects (main-comment
	 * choice, praise state, expand flags), and the caller's list sees those changes.
	 */
	private List<BigComment> mItems;
	private Context mContext;
	private final String TAG = SimpleAdapter.class.getSimpleName();
	/**
	 * Characters per line, used only to derive TOTAL.
	 */
	private static final int NUMBER_PER_LINE = 14;
	private static final int VIDEO_CONTENT_DESC_MAX_LINE = 4;
	private static final int IsMostBottom = 1;
	/**
	 * Length threshold for the expand control: 14 × 4 = 56 characters. A longer main-comment text
	 * shows rel_look.
	 */
	public static final int TOTAL = NUMBER_PER_LINE * VIDEO_CONTENT_DESC_MAX_LINE;

	private final LayoutInflater layoutInflater;
	/**
	 * Receives taps on other users' main comments and, forwarded from the nested TextAdapter, on
	 * their replies. It may stay null, in which case taps are ignored.
	 */
	private MainCommentListener mcommentListener;
	private SharedPreferences settings;
	private String themeColor;

	public SimpleAdapter(List<BigComment> mItems, Context mcontext) {
		this.mItems = mItems;
		mContext = mcontext;
		layoutInflater = LayoutInflater.from(mcontext);
	}

	public int getCount() {
		return mItems.size();
	}

	@Override
	public BigComment getItem(int position) {

		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		final BigComment data;

		// Rows are recycled: a new view and ViewHolder are built only when none is passed in.
		// Otherwise the holder stored as the view's tag is reused, so every field below must be
		// bound again for this position.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_list, null);
			holder = new ViewHolder();
			holder.tupian_pinlun = convertView
					.findViewById(R.id.tupian_pinlun);
			holder.nicheng_text = convertView
					.findViewById(R.id.nicheng_text);
			holder.dian_zanimg = convertView
					.findViewById(R.id.dian_zanimg);
			holder.pinlun_shutext = convertView
					.findViewById(R.id.pinlun_shutext);
			holder.postime_pinlun = convertView
					.findViewById(R.id.postime_pinlun);
			holder.pinlun_detail = convertView
					.findViewById(R.id.pinlun_detail);

			holder.mListView = convertView
					.findViewById(R.id.list_for_scroll);

			holder.rel_look = convertView
					.findViewById(R.id.rellook);

			holder.allshow = convertView
					.findViewById(R.id.allshow);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		data = getItem(position);

		// Pick the bottom-most layer comment as the main comment if none is set yet
		if(data.getMainComment() == null) {
			// The chosen entry is removed from the reply list so the nested TextAdapter does not
			// show it as well. Once mainComment is non-null this search is skipped, so it runs
			// once per BigComment. If no entry is flagged, the main-comment section below is not
			// bound.
			for(int i = 0; i < data.getLayerCommentList().size(); i++) {
				if(data.getLayerCommentList().get(i).getIsMostBottom() == IsMostBottom) {
					data.setMainComment(data.getLayerCommentList().get(i));
					data.getLayerCommentList().remove(i);
					break;
				}
			}
		}

		if(data.getMainComment() != null) {
			if(data.getMainComment().getHeadImg() != null) {
				// Without a head image, the default drawable is set explicitly so a recycled row
				// does not keep the previous user's avatar.
				Glide.with(mContext).load(data.getMainComment().getHeadImg()).crossFade().transform(new CircleTransform(mContext)).into(holder.tupian_pinlun);
			} else {
				holder.tupian_pinlun.setImageDrawable(mContext.getResources().getDrawable( R.drawable.listpl_image));
			}

			holder.pinlun_detail.setText(data.getMainComment().getDetail());

			if (data.getMainComment().getDetail() != null
					&& !"".equals(data.getMainComment().getDetail())) {
				// Example: a 60-character detail exceeds TOTAL (56) and shows rel_look. A null or
				// empty detail always hides it.
				if (data.getMainComment().getDetail().length() > TOTAL) {
					holder.rel_look.setVisibility(View.VISIBLE);
				} else {
					holder.rel_look.setVisibility(View.GONE);
				}

			} else {
				holder.rel_look.setVisibility(View.GONE);
			}


			// ishasMore is the expanded state: false clamps the text to 4 lines and true lifts the
			// limit. The allshow handler below only flips the flag and relies on
			// notifyDataSetChanged to rerun this code.
			if (!data.getMainComment().ishasMore()) {
				holder.pinlun_detail.setMaxLines(VIDEO_CONTENT_DESC_MAX_LINE);
				holder.pinlun_detail.requestLayout();
			} else {
				holder.pinlun_detail.setMaxLines(Integer.MAX_VALUE);
				holder.pinlun_detail.requestLayout();
			}

			holder.allshow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					data.getMainComment().sethasMore(!data.getMainComment().ishasMore());
					notifyDataSetChanged();
				}
			});
			String userName = data.getMainComment().getUserName();

			// Names over five characters are cut: "Alexander" shows as "Alexa...".
			if (userName.length() > 5) {
				holder.nicheng_text.setText(userName.substring(0, 5) + "...");
			} else {
				holder.nicheng_text.setText(userName);
			}

			String postime = data.getMainComment().getPostDate();

			// When DateUtils.get cannot parse the date, the raw string is shown instead.
			try {
				holder.postime_pinlun.setText(DateUtils.get(postime));
			} catch (ParseException e) {
				holder.postime_pinlun.setText(postime);
			}

			holder.pinlun_shutext.setText(data.getMainComment().getZambiaCount()
					+ "");

			// A praised state from the server (1) also sets ishasclick, so the tap handler below
			// will not add a second local praise.
			if(1 == data.getMainComment().getIsPraised()) {
				holder.dian_zanimg.setColorFilter(Color.parseColor("#FF0000"));
				data.getMainComment().setIshasclick(true);
			} else {
				holder.dian_zanimg.clearColorFilter();
			}

			// Final copy of the holder so the anonymous listener can capture this row's views.
			final ViewHolder holder1 = holder;
			holder.dian_zanimg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The request is sent on every tap. Only the first tap per comment (ishasclick
					// false) tints the icon, plays the animation and raises the count by one
					// locally, without waiting for the server reply.
					new PraiseTask(data.getMainComment(), holder1.dian_zanimg).execute();

					if (!data.getMainComment().isIshasclick()) {
						holder1.dian_zanimg.setColorFilter(Color
								.parseColor("#FF0000"));

						holder1.dian_zanimg.startAnimation(AnimationUtils
								.loadAnimation(mContext, R.anim.trans_click_a_like));
						data.getMainComment().setIshasclick(true);
						data.getMainComment().setIsPraised(1);
						data.getMainComment().setZambiaCount(data.getMainComment().getZambiaCount() + 1);

						notifyDataSetChanged();
					}
				}
			});

			holder.pinlun_detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Tapping your own comment does nothing. The current user id is cast to int to
					// compare it with the comment's user index.
					if (data.getMainComment().getUserIdx() != (int) AppContents
							.getUserInfo().getUserId()) {
						if (mcommentListener != null) {
							int id = data.getMainComment().getIdx();
							System.out.print("这是主回复里面的回复id" + id);
							mcommentListener.MainComment(data.getMainComment());
						}

					}
				}
			});

		}

		if (data.getLayerCommentList() != null && data.getLayerCommentList().size() > 0) {
			// A fresh TextAdapter is made on each bind that has replies. It points at this
			// BigComment's own reply list and main comment, so its expand and load changes write
			// back into the model.
			holder.mAdapter = new TextAdapter(mContext);
			holder.mAdapter.setLayerComment(data);
			holder.mListView.setAdapter(holder.mAdapter);
			holder.mAdapter
					.setLayCommentListener(new TextAdapter.LayCommentListener() {
						@Override
						public void LayComment(LayerComment laycomment) {
							if (mcommentListener != null) {
								mcommentListener.MainComment(laycomment);
							}
						}
					});

			holder.mAdapter.notifyDataSetChanged();
		} else {
			if (holder.mAdapter != null) {
				// The recycled row's adapter still holds the replies of the comment it showed before
				holder.mAdapter.setLayerComment(data);
				// setLayerComment just above re-points the adapter at this BigComment and its
				// empty list, so clear() zeroes this comment's layer count rather than the
				// previous row's.
				holder.mAdapter.clear();
				holder.mAdapter.notifyDataSetChanged();
				holder.mListView.setAdapter(holder.mAdapter);
			}

		}

		return convertView;
	}

	public void setMainCommentListener(MainCommentListener commentListener) {
		mcommentListener = commentListener;
	}

	/**
	 * Implemented by the caller to start a reply to the given comment, whether main or nested.
	 */
	public interface MainCommentListener {
		public void MainComment(LayerComment maindata);
	}

	/**
	 * Caches a row's child views and is stored as the row tag. mAdapter survives recycling, so a
	 * row that now has no replies can empty the list it still shows.
	 */
	class ViewHolder {
		public ImageView  dian_zanimg;
		public TextView pinlun_detail, nicheng_text,
				pinlun_shutext, postime_pinlun;

		ListViewForScroll mListView;
		TextAdapter mAdapter;
		@SuppressWarnings("unused")
		BigComment model;
		RelativeLayout rel_look ;
		ImageView allshow;
		public ImageView tupian_pinlun;
	}

	/**
	 * Returns the telephony device id, or a fixed default when that is null. It is used as the
	 * praise request's device key.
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
	 * Posts one praise for a comment and toasts the server's message. The click handler has
	 * already updated the UI before the result arrives.
	 */
	private class PraiseTask extends
			AsyncTask<Void, Void, PraiseJsonResult> {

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
			// Builds the praise request from the comment's index and the current user's id and
			// session token. The type value and group index are constants sent unchanged.
			param.setTypeValue(11);
			param.setTypeIndex(mainComment.getIdx());
			param.setUserIdx(String.valueOf(AppContents.getUserInfo().getUserId()));
			param.setToken(AppContents.getUserInfo().getSessionId());
			param.setDeviceKey(getDeviceId());
			param.setNewspaperGroupIdx(Integer.parseInt("9999"));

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

			// Success and failure both just show the server message. A null result or empty
			// message shows nothing, and the local praise made on tap is never rolled back.
			if (result.Result) {

				Toast.makeText(mContext, result.Message, Toast.LENGTH_SHORT).show();

			} else {

				Toast.makeText(mContext, result.Message, Toast.LENGTH_SHORT)
						.show();

				return;
			}

		}

	}

}

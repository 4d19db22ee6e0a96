/*
 * Shows a welcome panel with the user's name and sizes it to a share of the screen based on
 * display rotation. It closes its host activity 1000 ms after the view is built. getInstance hands
 * out one shared instance, and onDestroy clears it. setUserName must be called before
 * onCreateView, because the name is copied into the text view only once there. When the SDK's
 * target value is 1, both logo images are made fully transparent.
 */
package com.nortalio.sdk.usersystem.welcome;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortalio.sdk.R;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.util.ResourceUtil;
import com.nortalio.sdk.util.ShareFileUtil;
import com.nortalio.sdk.util.UIUtil;

/**
 * 这个是touser版本的登录时的欢迎dialog页面,
 *
 */

public class NortalioWelcomeFragment extends Fragment{
	/**
	 * Shared instance used by getInstance; onDestroy resets it to null so the next getInstance
	 * call builds a new fragment.
	 */
	public static NortalioWelcomeFragment mFragment = null;
	private Activity mActivity;
	private TextView nortalio_account_welcome,accBindgameTxt;
	private Button accBindgameBtn;
	private LinearLayout accbindgame_lay,welcome_lay;
	private ImageView logo;
	private String userName;

    /**
     * Read by onCreateView and toastAccbindGame; setting it after the view exists does not change
     * text already shown.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

	/**
	 * This lazily creates one instance held in a static field. Later calls return that same
	 * fragment until it is destroyed, so a userName set earlier stays until it is replaced.
	 */
	public static NortalioWelcomeFragment getInstance(){
		if(mFragment==null) {
			mFragment = new NortalioWelcomeFragment();
		}
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        mActivity = getActivity();
		// The layout is found by name at runtime and inflated with no parent, so the layout params
		// set further down are the only ones the root gets.
		View view = LayoutInflater.from(mActivity).inflate(ResourceUtil.getLayoutId(mActivity, "nortalio_fragment_welcome"),null);
		nortalio_account_welcome = view.findViewById(ResourceUtil.getId(mActivity, "nortalio_account_welcome"));
		accbindgame_lay = view.findViewById(ResourceUtil.getId(mActivity, "nortalio_lay_accbindgame_content"));
		welcome_lay = view.findViewById(ResourceUtil.getId(mActivity, "nortalio_lay_welcome_content"));
		logo = view.findViewById(ResourceUtil.getId(mActivity, "nortalio_imageview_welcome_content"));
        if(GBSdkAPI.getInstance().target==1){
            logo.setAlpha(0); // 屏蔽logo不可见
        }

        ImageView logo2 = view.findViewById(R.id.nortalio_welcome_logo_image);
        if(GBSdkAPI.getInstance().target==1){
            // Alpha 0 hides the image but, unlike GONE, it still takes its space in the layout.
            logo2.setAlpha(0);
        }

		accBindgameTxt = view.findViewById(ResourceUtil.getId(mActivity, "nortalio_txt_accbindgame"));
		accBindgameBtn = view.findViewById(ResourceUtil.getId(mActivity, "nortalio_btn_accbindgame"));
		// True only when the stored value is exactly "1"; final so the delayed task below can
		// capture it.
		final boolean isaccBindgame = ShareFileUtil.getSingleString(mActivity, "tourist_first_bind_game").equals("1");

		nortalio_account_welcome.setText(userName);
		// 根据屏幕方向来调整欢迎对话框的宽高
		if (getActivity().getWindowManager().getDefaultDisplay().getOrientation() != Surface.ROTATION_0) {
			// Integer math truncates: if UIUtil.getXY gives 1920 and 1080, the rotated size is
			// 1920*4/7 = 1097 by 1080*2/3 = 720; the unrotated branch uses 3/6, i.e. half the
			// first value.
			view.setLayoutParams(new ViewGroup.LayoutParams( UIUtil.getXY(getActivity())[0]*4/7, UIUtil.getXY(getActivity())[1]*2/3));
		} else {
			view.setLayoutParams(new ViewGroup.LayoutParams( UIUtil.getXY(getActivity())[0]*3/6, UIUtil.getXY(getActivity())[1]*2/3));
		}

		// Whatever the flag is, the host activity finishes 1000 ms after the view is built, unless
		// the fragment has left it by then. The Handler runs the task on the thread that created it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() == null) {
					return;
				}
				if (isaccBindgame) {
					//是否是游客登入第一次绑定游戏
					getActivity().finish();
				} else {
					getActivity().finish();
				}
			}
		}, 1000);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropping the static reference lets getInstance create a new fragment and stops holding
		// this destroyed one.
		mFragment = null;
	}

	/**
	 * Swaps the welcome panel for the bind panel and fills the bind text; its button closes the
	 * host activity.
	 */
	private void toastAccbindGame(){
		accbindgame_lay.setVisibility(View.VISIBLE);
		welcome_lay.setVisibility(View.GONE);
		String accBindgame = ShareFileUtil.getSingleString(mActivity, "accBindgame");
		String content = getResources().getString(ResourceUtil.getStringId(mActivity,"nortalio_tourser_bind_game"));
		// Arguments fill the format's placeholders in order: the stored accBindgame value first,
		// then userName for the second and third.
		String bookTest = String.format(content,accBindgame,userName,userName);
		accBindgameTxt.setText(bookTest);
		System.out.println("bookTest=" + bookTest);
		accBindgameBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}
}

/*
 * Shows one family taken from the launching intent and offers a single action button whose meaning
 * depends on the "is_family_binded" extra. If the user is already bound to the family, a tap saves
 * it as the current user's current family, opens MainActivity and closes this screen. Otherwise a
 * tap shows a loading dialog and asks FamilyService to submit a join request for the family id,
 * and ApplyJoinResultCallback receives the outcome. onCreate sets up the dialog and the service
 * before calling the base class. initData needs a non-null "family" extra because it reads that
 * object's fields straight away.
 */
package com.cydalin.ehouse.ui.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.family.FamilyManager;
import com.cydalin.business.family.bean.FamilyInfo;
import com.cydalin.business.family.helper.CurrentFamily;
import com.cydalin.business.family.service.FamilyService;
import com.cydalin.business.user.UserManager;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.R;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ehouse.ui.settings.adapter.AvatarDisplayer;

/**
 * 显示家庭信息，可申请加入该家庭，已绑定时直接进入家庭
 */
public class ApplyJoinFamilyActivity extends BaseActivity implements View.OnClickListener {

	private FamilyService familyService;

	LoadingDialog progressDialog;

	private ImageView imageView;

	private TextView nameView;

	private TextView descView;

	private TextView headerView;

	private Button actionButton;

	private CustomTitlebar titlebar;

	private int familyId;

	/**
	 * Static, so the wrapped default URI is built at most once and then shared by every instance
	 * of this screen.
	 */
	private static String defaultImageUri = "";

	private FamilyInfo familyInfo;

	private boolean isJoined;

	/**
	 * Turns the bundled drawable's resource id into a string and wraps it in Universal Image
	 * Loader's drawable scheme, so the default picture goes through the same displayImage path as
	 * a remote one.
	 */
	private String getDefaultImageUri() {
		if (TextUtils.isEmpty(defaultImageUri)) {
			String imagePath = String.valueOf(R.drawable.for_gcm_family); 
			defaultImageUri = Scheme.DRAWABLE.wrap(imagePath) ;
		}
		return defaultImageUri;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_family_confirm;
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		familyInfo = (FamilyInfo) intent.getParcelableExtra("family");
		// A missing extra counts as "not joined", so the button then sends a join request.
		isJoined = intent.getBooleanExtra("is_family_binded", false);
		
		familyId = familyInfo.id;

		imageView = (ImageView) findViewById(R.id.family_confirm_image);
		String image;

		// A null or empty image path uses the bundled default. Any other path is appended to a
		// fixed static host prefix to form the download URI.
		if (TextUtils.isEmpty(familyInfo.image)) {
			image = getDefaultImageUri();
		} else {
			image = "http://static.example" + familyInfo.image;
		}

		// The same drawable is shown while loading, for an empty URI and after a failure, so the
		// view is never blank. Results are cached in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.for_gcm_family)
				.showImageForEmptyUri(R.drawable.for_gcm_family).showImageOnFail(R.drawable.for_gcm_family)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new AvatarDisplayer())
				.build();
		ImageLoader.getInstance().displayImage(image, imageView, options);

		nameView = (TextView) findViewById(R.id.family_confirm_name);
		nameView.setText(familyInfo.getFamilyNameWithPhone());

		descView = (TextView) findViewById(R.id.family_confirm_desc);
		descView.setText(familyInfo.desc);

		headerView = (TextView) findViewById(R.id.family_confirm_header);
		headerView.setText(familyInfo.family_header);

		actionButton = (Button) findViewById(R.id.family_confirm_action);

		titlebar = (CustomTitlebar) findViewById(R.id.family_confirm_titlebar);
		
		if (isJoined) {
			actionButton.setText("进入家庭");
		} else {
			actionButton.setText("申请加入");
		}
		titlebar.showBackTitle("加入已有家庭");  
		titlebar.setButtonOnClickCallback(new ApplyJoinBackListener(this));

		actionButton.setOnClickListener(this);
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.family_confirm_action:
			String token;
			if(isJoined){
				// Already-bound case: the family is saved as current before MainActivity starts,
				// and finish() removes this screen from the back stack.
				CurrentFamily.save(familyInfo, UserManager.getService().getCurrentUser().getUser_id());
				
				Intent intent = new Intent(this, MainActivity.class) ; 
				startActivity(intent); 
				this.finish();
			}else{
			// Join case: the dialog stays up until ApplyJoinResultCallback handles the result of
			// applyJoinFamily.
			progressDialog.showLoading("正在申请加入家庭");
			token = "applyjoinhome" ;
			familyService.applyJoinFamily(token, familyId, new  ApplyJoinResultCallback(this));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both fields are assigned before super.onCreate, so they are already set when the base
		// class's creation work runs.
		progressDialog = new LoadingDialog(this);
		familyService = FamilyManager.getService();
		super.onCreate(savedInstanceState);
	}

}

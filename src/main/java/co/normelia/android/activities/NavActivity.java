/*
 * Base screen for the bottom navigation bar. Its three tab handlers open the stories, access and
 * settings screens, and each first resets all three tab icons so a subclass can highlight its own.
 * NavActivity_ViewBinding binds the views before any handler can run. On create, the screen's
 * transition is replaced with the do_nothing animations.
 */
package co.normelia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import co.normelia.android.R;

public abstract class NavActivity extends BaseActivity
{

	@BindView(R.id.navBarLinearLayout)
	LinearLayout 	navBarLinearLayout;

	@BindView(R.id.activityNavImageView)
	ImageView activityNavImageView;

	@BindView(R.id.accessNavImageView)
	ImageView accessNavImageView;

	@BindView(R.id.settingsNavImageView)
	ImageView settingsNavImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.overridePendingTransition(R.anim.do_nothing, R.anim.do_nothing);
	}

	@OnClick(R.id.activityNavLinearLayout)
	void openStories()
	{
		// The class check is exact, so tapping the tab of the screen already shown does nothing. A
		// subclass of the target class would still open a new copy.
		if(getClass() == GateStoriesActivity.class)
			return;

		setAllInvisible();

		startActivity(new Intent(this, GateStoriesActivity.class));
	}

	@OnClick(R.id.accessNavLinearLayout)
	void openAccess()
	{
		if(getClass() == AccessSettingsActivity.class)
			return;

		setAllInvisible();
		
		Intent openAccess = new Intent(this, AccessSettingsActivity.class);
		// Only this tab adds FLAG_ACTIVITY_NEW_TASK; the other two tabs start with a plain intent.
		openAccess.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(openAccess);
	}

	@OnClick(R.id.settingsNavLinearLayout)
	void openSettings()
	{
		if(getClass() == GateSettingsActivity.class)
			return;

		setAllInvisible();
		
		startActivity(new Intent(this, GateSettingsActivity.class));
	}

	/**
	 * Despite its name, it hides nothing: it puts each tab icon back to its base drawable, undoing
	 * a highlight such as settings_selected that a subclass sets.
	 */
	public void setAllInvisible()
	{
		activityNavImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.gate_icon));
		accessNavImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.access_icon));
		settingsNavImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.gear_icon));
	}
	
}

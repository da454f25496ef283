/*
 * Holds a single shared navigator that shows and hides a fixed array of overlay fragments by
 * index, and routes remote-control key events among them and the live view. initialize must run
 * before getInstance returns a navigator. release drops the array, after which the methods that
 * check for it skip their work. Entry i of fragments pairs with fragmentTags[i], the tag
 * showFragment uses the first time it adds that fragment. showFragment hides the visible overlays
 * before showing the requested one, and the back keys close the lowest-index visible overlay.
 */
package com.lorretec.live.fragment;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;

import com.lorretec.live.R;
import com.lorretec.live.appliction.AppPrefs;
import com.lorretec.live.util.AppLog;

public class FragmentNavigator
{
  public static final int VIEW_BAR_INDEX=0;
  public static final int CHANNEL_LIST_INDEX=1;
  public static final int SETTING_INDEX=2;
  public static final int VOLUME_BAR_INDEX=3;
  public static final int CONFIG_INDEX=4;
  public static final int WAIT_PROGRESS=7;
  /**
   * Tags by index, used when adding fragments and for lookups; index 5 is the tag the live view is
   * found by, and index 7, WAIT_PROGRESS, belongs to the wait fragment.
   */
  public static final String[] fragmentTags = new String[] { "viewBarFragment", "channelsFragment", "settingFragment", "volumeBarFragment", "configFragment", "liveViewFragment", "exitFragment", "waitFragment", "update", "dialot_msg" };

  /**
   * WeakHandler holds this navigator only weakly, so a message still queued does not keep it
   * reachable.
   */
  private Handler handler = new WeakHandler(this);

  private static FragmentNavigator instance;

  int[] flags = {1, 1, 1, 1, 1, 1, 1};

  /**
   * Reset to 0 by WeakHandler when it handles message 11.
   */
  int resetFlag =0;

  private FragmentManager fragmentManager;
  public Fragment[] fragments;
  private Context context=null;
  public int state = 0;
  private static String logTag = FragmentNavigator.class.getSimpleName();

  public FragmentNavigator(Context context, FragmentManager fragmentManager, Fragment[] fragments)
  {
    this.context = context;
    this.fragmentManager = fragmentManager;
    this.fragments = fragments;
  }

  public static FragmentNavigator getInstance()
  {
    return instance;
  }

  public static void initialize(Context context, FragmentManager fragmentManager, Fragment[] fragments)
  {
    // Each call replaces the previous navigator, along with its handler and flags.
    instance = new FragmentNavigator(context, fragmentManager, fragments);
  }

  public static void release()
  {
    // The instance stays, but with its array dropped, the show, hide and key methods that test
    // fragments do nothing.
    instance.fragments = null;
  }

  private FragmentManager getFragmentManager()
  {
    return this.fragmentManager;
  }

  private LiveViewFragment getLiveViewFragment()
  {
    return (LiveViewFragment)getFragmentManager().findFragmentByTag("liveViewFragment");
  }

  public void showFragment(int fragmentIndex)
  {
    if (this.fragments != null)
    {
      hideAllFragments();
      FragmentTransaction transaction = this.fragmentManager.beginTransaction();
      // The first showing adds the fragment to fragment_container under its tag; later showings
      // only unhide it.
      if (!this.fragments[fragmentIndex].isAdded())
      {
        transaction.add(R.id.fragment_container, this.fragments[fragmentIndex], fragmentTags[fragmentIndex]);
      }
      else
      {
        transaction.show(this.fragments[fragmentIndex]);
      }
      // commitAllowingStateLoss lets the change run even after the activity has saved its state,
      // though the change is then lost if that state is restored.
      transaction.commitAllowingStateLoss();
    }
  }

  public boolean handleKeyDown(KeyEvent event)
  {
    boolean retVal = false;
    // Only ACTION_DOWN is examined; any other action returns false.
    switch (event.getAction())
    {
    case KeyEvent.ACTION_DOWN:
	    {
	      switch (event.getKeyCode())
	      {
		    case KeyEvent.KEYCODE_VOLUME_UP:
		    case KeyEvent.KEYCODE_VOLUME_DOWN:
		    case KeyEvent.KEYCODE_MUTE:
		    case KeyEvent.KEYCODE_VOLUME_MUTE:
		      {
		    	  AppLog.logInfo(logTag, "....volume:" + event.getKeyCode());
		    	  // The volume bar is shown, then given the key, and the key is reported as
		    	  // handled.
		    	  showFragment(VOLUME_BAR_INDEX);
		    	  if (this.fragments != null) {
		    		  ((VolumeBarFragment)this.fragments[VOLUME_BAR_INDEX]).onKeyEvent(event);
		    	  }
		    	  retVal = true;
		      } break;
	    	// Back, Escape and the numpad dot close the first visible overlay; the result says
	    	// whether one was closed.
	    	case KeyEvent.KEYCODE_BACK:
	    	case KeyEvent.KEYCODE_ESCAPE:
	    	case KeyEvent.KEYCODE_NUMPAD_DOT:
	    	{
	    	   retVal=onBackKey(event.getKeyCode());
		    } break;
	      }
	      break;
      }
    }
    return retVal;
  }

  public void hideFragment(int fragmentIndex)
  {
    if (this.fragments != null)
    {
      FragmentTransaction transaction = this.fragmentManager.beginTransaction();
      // A missing or already hidden fragment leaves the transaction empty, and it is committed
      // anyway.
      if ((this.fragments[fragmentIndex] != null) && (this.fragments[fragmentIndex].isVisible()))
        transaction.hide(this.fragments[fragmentIndex]);
      transaction.commitAllowingStateLoss();
    }
  }

  public boolean handleKeyEvent(KeyEvent event)
  {
    // Returns true only for keys consumed here.
    boolean isKeyEventHandled=false;
    AppLog.logVerbose(logTag, "event: " + event.getKeyCode() + ", action:" + event.getAction());
    if ((this.fragments != null) && (event.getAction() == KeyEvent.ACTION_DOWN))
    {
      switch (event.getKeyCode())
      {
      case KeyEvent.KEYCODE_DPAD_UP:
      case KeyEvent.KEYCODE_DPAD_DOWN:
       {
    	  // Up and Down go to the live view only while config, settings and the channel list are
    	  // all hidden; otherwise the method returns false.
    	  if ((this.fragments[CONFIG_INDEX].isVisible()) || (this.fragments[SETTING_INDEX].isVisible()) || (this.fragments[CHANNEL_LIST_INDEX].isVisible())) break;
    	  sendKeyToLiveView(event);
    	  isKeyEventHandled=true;
        }  break;

        case KeyEvent.KEYCODE_0:
        case KeyEvent.KEYCODE_1:
        case KeyEvent.KEYCODE_2:
        case KeyEvent.KEYCODE_3:
        case KeyEvent.KEYCODE_4:
        case KeyEvent.KEYCODE_5:
        case KeyEvent.KEYCODE_6:
        case KeyEvent.KEYCODE_7:
        case KeyEvent.KEYCODE_8:
        case KeyEvent.KEYCODE_9:
        	{
        		// Digit keys always go to the live view.
        		sendKeyToLiveView(event);
        		isKeyEventHandled=true;
        	} break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_DPAD_LEFT: {
	          AppLog.logInfo(logTag, "....bar:" + this.fragments[VIEW_BAR_INDEX].isHidden() + ", oklist:" + this.fragments[CHANNEL_LIST_INDEX].isHidden() + ", setting:" +
	        		  	this.fragments[SETTING_INDEX].isHidden() + ", volume:" + this.fragments[VOLUME_BAR_INDEX].isHidden() + ", " +
	        		  	"config:" +this.fragments[CONFIG_INDEX].isHidden() + ", exit:" + this.fragments[6].isHidden());

        	// Left and Right switch the source only when there is a Context and the change-source
        	// preference is on, and only while the bar, volume bar and config overlays are all
        	// hidden. In every other case false is returned.
        	if ((this.context==null) || (!AppPrefs.getChangeSource(context))) break ;

        	if ((this.fragments != null) && (this.fragments[VIEW_BAR_INDEX].isHidden()) && (this.fragments[VOLUME_BAR_INDEX].isHidden()) && (this.fragments[CONFIG_INDEX].isHidden())) {
        		((SettingFragment)this.fragments[SETTING_INDEX]).switchSource(event.getKeyCode());
        		isKeyEventHandled=true;
        	}
          } break;
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
        	{
        		// Center and Enter always go to the live view.
        		sendKeyToLiveView(event);
        		isKeyEventHandled=true;
        	} break;
        case KeyEvent.KEYCODE_MENU:
	        Log.d(logTag, "---menu:" + event);
            // Menu closes settings when it is showing and otherwise goes to the live view; both
            // count as handled.
            if (this.fragments[SETTING_INDEX].isVisible()){
              hideFragment(SETTING_INDEX);
            }
	        else{
	          sendKeyToLiveView(event);
	        }
	        isKeyEventHandled=true;
	        break;
	      }

    }
    return isKeyEventHandled;
  }

  public void sendKeyToLiveView(KeyEvent event)
  {
    LiveViewFragment lvf = getLiveViewFragment();
    // Silently drops the key when no fragment has the live view tag.
    if (lvf == null)
	    return ;
    lvf.handleKeyEvent(event);
  }

  public boolean hideAllFragments()
  {
    boolean isHideAnyFragment=false;
    if (this.fragments != null)
    {
      // All visible fragments are hidden in a single transaction; the result tells whether any was
      // visible.
      FragmentTransaction transaction = this.fragmentManager.beginTransaction();
      for (int i = 0; i < this.fragments.length; i++)
        if ((this.fragments[i] != null) && (this.fragments[i].isVisible()))
        {
          isHideAnyFragment = true;
          transaction.hide(this.fragments[i]);
        }
      transaction.commitAllowingStateLoss();
    }
    return isHideAnyFragment;
  }

  public boolean onBackKey(int keyCode)
  {
    // The key code is not used; every back-style key behaves the same.
    return hideTopFragment();
  }

  public void showWaitProgress(){
    // The wait fragment is found by view id here, unlike the tag lookups in the rest of this
    // class.
    this.fragmentManager.beginTransaction().show(this.fragmentManager.findFragmentById(R.id.waitProgress)).commitAllowingStateLoss();
  }

  public void hideWaitProgress(){
    this.fragmentManager.beginTransaction().hide(this.fragmentManager.findFragmentById(R.id.waitProgress)).commitAllowingStateLoss();
  }

  public boolean hideTopFragment()
  {
    boolean isFragmentHided=false;
    // Scans from index 0 and stops at the first visible fragment: with the bar (0) and the volume
    // bar (3) both showing, one Back hides only the bar.
    if (this.fragments != null)
      for (int i = 0; i < this.fragments.length; i++)
        if ((this.fragments[i] != null) && (this.fragments[i].isVisible()))
        {
    	  isFragmentHided=true;
          hideFragment(i);
          break;
        }
    return isFragmentHided;
  }
}

/*
 * Sets a view's visibility and prints each request, with the view's current isShown state, to
 * standard output.
 */
package com.lorretec.live.util;

import android.view.View;

public class ViewVisibility {
	public static void show(View v){
		applyVisibility(v,View.VISIBLE) ;
	}
	public static void applyVisibility(View v,int visibility){
		if(visibility==View.VISIBLE){
			System.out.println("show:"+v+",isShow:"+v.isShown());
			// isShown is also false when an ancestor is hidden, so VISIBLE may be set again on a
			// view already marked visible.
			if(!v.isShown()){
				v.setVisibility(visibility);
			}
		}else{
			System.out.println("hide:"+v+",isShow:"+v.isShown());
			v.setVisibility(visibility);
		}

	}
	public static void hide(View v){
		applyVisibility(v,View.INVISIBLE) ;
	}
	public static void gone(View v){
		applyVisibility(v,View.GONE) ;
	}
}

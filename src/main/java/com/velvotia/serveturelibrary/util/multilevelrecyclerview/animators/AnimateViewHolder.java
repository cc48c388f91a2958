/*
 * Base view holder for item animations: subclasses must run their add and remove animations and
 * report to the given listener, and may override two pre-animation hooks that do nothing here.
 */
package com.velvotia.serveturelibrary.util.multilevelrecyclerview.animators;

import android.view.View;

import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.recyclerview.widget.RecyclerView;

public abstract class AnimateViewHolder extends RecyclerView.ViewHolder {

  public AnimateViewHolder(View itemView) {
    super(itemView);
  }

  public void preAnimateAddImpl() {

  }

  public abstract void animateAddImpl(ViewPropertyAnimatorListener listener);

  public abstract void animateRemoveImpl(ViewPropertyAnimatorListener listener);

  public void preAnimateRemoveImpl() {

  }
}

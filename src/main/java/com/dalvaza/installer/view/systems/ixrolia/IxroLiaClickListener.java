/*
 * Forwards a view click, with the fragment given at construction, to one of two static handlers,
 * chosen by the stored action number.
 */
package com.dalvaza.installer.view.systems.ixrolia;

import android.view.View;

public final class IxroLiaClickListener implements View.OnClickListener {

  public IxroLiaClickListener(int action, IxroLiaFragment fragment) {
    this.action = action;
    this.fragment = fragment;
  }
  @Override
  public final void onClick(View view) {
    switch(action){
      case 0 :
        IxroLiaFragment$onHomeOwnerWalkThroughCompleted$2$1.onNextStepClicked(fragment,view);


        break;

      // Every action other than 0, negatives included, ends up in onActionClicked.
      default :
        IxroLiaFragment.onActionClicked(fragment, view);

    }
  }
  public final IxroLiaFragment fragment;
  public final int action;
}

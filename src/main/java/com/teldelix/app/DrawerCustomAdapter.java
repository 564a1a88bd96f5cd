package com.teldelix.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * Navigation drawer adapter: all-uppercase lines render as section titles, other lines as items
 * with icons.
 */
public class DrawerCustomAdapter extends ArrayAdapter<String> {
  private String[] list;
  private static ControlerActivity parentActivity;
  private Activity context;
  private TypedArray navMenuIcons;

  public DrawerCustomAdapter(Activity context, String[] list, int resource,
      int label) {
    super(context, label);

    this.context = context;
    DrawerCustomAdapter.parentActivity = (ControlerActivity) context;
    this.list = list;
  }

  public int getCount() {
    return list.length;
  }

  private String getLine(int position) {
    return list[position];
  }

  /**
   * True when the next line is a title; the last position never is.
   */
  private boolean isBeforeTitle(int position) {
    if (position + 1 < getCount()
        && parentActivity.mTulnHelpers.isAllUpperCase(getLine(position + 1)))
      return (true);
    return (false);
  }

  private boolean isTitle(int position) {
    if (parentActivity.mTulnHelpers.isAllUpperCase(getLine(position)))
      return (true);
    return (false);
  }

  public View getView(int position, View convertView, ViewGroup parent) {

    try {
      DrawerWrapper mDrawerWrapper = null;
      View row = null; // reused view.
      // No view is recycled: a row is always inflated fresh, and a null line returns convertView
      // unchanged.
      row = convertView;

      // GET icons for the item.
      Resources res = parentActivity.getResources();
      navMenuIcons = res.obtainTypedArray(R.array.nav_drawer_icons);

      if (getLine(position) != null) {

        // items past the empty slots use shifted icon indexes
        int i = position;
        // Example: with 3 empty items, positions 17 and beyond read icon index position + 3.
        if (position >= (20 - ControlerActivity.empty_drawer_items))
          i += ControlerActivity.empty_drawer_items;

        LayoutInflater inflater = context.getLayoutInflater();
        if (isTitle(position)) {
          row = inflater.inflate(R.layout.drawer_simple_list_rubrique, parent,
              false);
          mDrawerWrapper = new DrawerWrapper(row);
          mDrawerWrapper.getIcon().setVisibility(View.GONE);
        } else {
          row = inflater.inflate(R.layout.drawer_simple_list_item, parent,
              false);
          mDrawerWrapper = new DrawerWrapper(row);

          // items with icon
          int res_icon_ID = navMenuIcons.getResourceId(i, -1);

          // A missing icon yields -1, which takes the indented, iconless branch.
          if (res_icon_ID > 0) {
            mDrawerWrapper.getIcon().setBackgroundResource(res_icon_ID);

            if (getLine(position).equalsIgnoreCase("Notifications")) {
              SharedPreferences settings = context.getSharedPreferences(
                  TulnHelpers.PREFS_NAME, Context.MODE_PRIVATE);
              String setting = settings.getString("notificationTime", null);

              // An absent setting counts as off.
              if (setting == null || (setting != null && setting.equalsIgnoreCase("false")))
                mDrawerWrapper.getIcon().setBackgroundResource(
                    R.drawable.ic_notification_off);
            }
          }
          else {
            mDrawerWrapper.getIcon().setVisibility(View.GONE);

            // no icon: indent the label by 12dp instead
            int pixels = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 12.0F, res.getDisplayMetrics());
            mDrawerWrapper.getLabel().setPadding(pixels, 0, 0, 0);
          }

          // line before title
          if (isBeforeTitle(position))
            mDrawerWrapper.get_border_bottom().setVisibility(View.GONE);
        }

        // set text
        mDrawerWrapper.getLabel().setText(Html.fromHtml(getLine(position)));

        // if connected, put identity
        if (ControlerActivity.connexionStatus && position == 0) {
          mDrawerWrapper.getLabel().setText(
              parentActivity.mTulnHelpers.mForm_prenom + " "
                  + parentActivity.mTulnHelpers.mForm_nom);
        }

        // onClickListener
        mDrawerWrapper.getRow().setOnClickListener(clickMultiListener);

        // tag for retrieving the right position. Tag has to be set even for the
        // titles for a right position
        mDrawerWrapper.getLabel().setTag(position);
      }

      // Clean up
      navMenuIcons.recycle();

      return (row);
    } // END try
    catch (IllegalStateException e) {
    } // END catch
    catch (Exception e2) {
    } // END catch

    return convertView;
  } // END getView

  private View.OnClickListener clickMultiListener = new View.OnClickListener() {

    public void onClick(View v) {

      switch (v.getId()) {
      default:
        break;

      // Click on drawer_label
      case (R.id.drawer_item2): {
        try {
          /* get the tag that is the position of the item in the list */
          Integer posClicked = (Integer) v.findViewById(R.id.drawer_item_label)
              .getTag();

          int additionnal = 0;
          if (posClicked != null) {
            // flag to know if we navigate in the drawer or not !
            // in order to implement the back button
            ControlerActivity.fromDrawer = true;

            // if connexionStatus and clic on it, set posC to matching
            if (ControlerActivity.connexionStatus && posClicked == 0)
              posClicked = ControlerActivity.FORM_INFOS;

            // fix the posClicked.
            if (posClicked >= 20 - ControlerActivity.empty_drawer_items)
              additionnal = ControlerActivity.empty_drawer_items;

            // can't navigate in drawer on "title"
            if (!isTitle(posClicked))
              parentActivity.selectItem(posClicked + additionnal, null);
          }

        }// END try
        catch (Exception e) {
        } // END catch

        break;
      }
      }
    }
  };// END clickMultiListener

  public void refreshLayout() {
    notifyDataSetChanged();
  } // END refreshLayout

}

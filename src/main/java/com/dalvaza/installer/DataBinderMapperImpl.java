/*
 * Maps Android layout resource ids to the data binding classes that wrap inflated views, for 22
 * layouts. A static SparseIntArray turns each R.layout id into an internal number from 1 to 22.
 * getDataBinder switches on that number, checks the root view's tag against the expected
 * "layout/<name>_0" string and constructs the matching *BindingImpl. getLayoutId goes the other
 * way, from tag string back to R.layout id, through InnerLayoutIdLookup, and convertBrIdToString
 * names binding variable ids through InnerBrLookup. Static initializers fill all three tables, and
 * this class only reads them afterwards.
 */
package com.dalvaza.installer;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalvaza.installer.databinding.ActivityBatteryProfileWebViewBindingImpl;
import com.dalvaza.installer.databinding.ConnectivityModeItemBindingImpl;
import com.dalvaza.installer.databinding.CountryCodePickerBindingImpl;
import com.dalvaza.installer.databinding.EnvoyTroubleshootingTipsBindingImpl;
import com.dalvaza.installer.databinding.FragmentDeviceAndArrayBindingImpl;
import com.dalvaza.installer.databinding.FragmentSolrovoDetailBindingImpl;
import com.dalvaza.installer.databinding.FragmentHemsSerialNumberBindingImpl;
import com.dalvaza.installer.databinding.FragmentIxroLiaBindingImpl;
import com.dalvaza.installer.databinding.FragmentSystemStatusBindingImpl;
import com.dalvaza.installer.databinding.FragmentValidationBindingImpl;
import com.dalvaza.installer.databinding.FragmentVideoLibraryBindingImpl;
import com.dalvaza.installer.databinding.FunctionalValidationNoteLayoutBindingImpl;
import com.dalvaza.installer.databinding.GatewayConnectivityModeLayoutBindingImpl;
import com.dalvaza.installer.databinding.ItemNewVideoLibraryBindingImpl;
import com.dalvaza.installer.databinding.ItemNewVideoLibraryTagBindingImpl;
import com.dalvaza.installer.databinding.ItemViewIxroLiaBottomBindingImpl;
import com.dalvaza.installer.databinding.ItemViewValidationBindingImpl;
import com.dalvaza.installer.databinding.LayoutAdvancedViewBindingImpl;
import com.dalvaza.installer.databinding.LayoutDetailItemBindingImpl;
import com.dalvaza.installer.databinding.LayoutHemConnectivityOptionsBindingImpl;
import com.dalvaza.installer.databinding.LayoutSignalStrengthBindingImpl;
import com.dalvaza.installer.databinding.UpgradeWarningTextBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Extends the androidx DataBinderMapper, so the data binding runtime calls these overrides to bind
 * a view or resolve a tag. Each override answers null or 0 for anything outside the layouts listed
 * here; it throws only when a known layout has a missing or wrong tag.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal layout numbers run from 1 to 22 with no gaps, and 0 is never used. SparseIntArray.get
   * returns 0 for an absent key, and getDataBinder reads that 0 as "not one of these layouts". A
   * new layout needs a new number here, an entry in both lookup tables and a switch case.
   */
  private static final int LAYOUT_ACTIVITYBATTERYPROFILEWEBVIEW = 1;

  private static final int LAYOUT_CONNECTIVITYMODEITEM = 2;

  private static final int LAYOUT_COUNTRYCODEPICKER = 3;

  private static final int LAYOUT_ENVOYTROUBLESHOOTINGTIPS = 4;

  private static final int LAYOUT_FRAGMENTDEVICEANDARRAY = 5;

  private static final int LAYOUT_FRAGMENTENPOWERDETAIL = 6;

  private static final int LAYOUT_FRAGMENTHEMSSERIALNUMBER = 7;

  private static final int LAYOUT_FRAGMENTPOSTCOMMISSIONING = 8;

  private static final int LAYOUT_FRAGMENTSYSTEMSTATUS = 9;

  private static final int LAYOUT_FRAGMENTVALIDATION = 10;

  private static final int LAYOUT_FRAGMENTVIDEOLIBRARY = 11;

  private static final int LAYOUT_FUNCTIONALVALIDATIONNOTELAYOUT = 12;

  private static final int LAYOUT_GATEWAYCONNECTIVITYMODELAYOUT = 13;

  private static final int LAYOUT_ITEMNEWVIDEOLIBRARY = 14;

  private static final int LAYOUT_ITEMNEWVIDEOLIBRARYTAG = 15;

  private static final int LAYOUT_ITEMVIEWPOSTCOMMISSIONINGBOTTOM = 16;

  private static final int LAYOUT_ITEMVIEWVALIDATION = 17;

  private static final int LAYOUT_LAYOUTADVANCEDVIEW = 18;

  private static final int LAYOUT_LAYOUTDETAILITEM = 19;

  private static final int LAYOUT_LAYOUTHEMCONNECTIVITYOPTIONS = 20;

  private static final int LAYOUT_LAYOUTSIGNALSTRENGTH = 21;

  private static final int LAYOUT_UPGRADEWARNINGTEXT = 22;

  /**
   * Keyed by R.layout id and valued by the internal numbers above. The capacity of 22 equals the
   * number of entries the static block puts in.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(22);

  static {
    // Each put pairs one layout resource with its constant. A layout left out of this block is
    // never bound by this mapper, even if the switch has a case for it.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_battery_profile_web_view, LAYOUT_ACTIVITYBATTERYPROFILEWEBVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.connectivity_mode_item, LAYOUT_CONNECTIVITYMODEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.country_code_picker, LAYOUT_COUNTRYCODEPICKER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.envoy_troubleshooting_tips, LAYOUT_ENVOYTROUBLESHOOTINGTIPS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_device_and_array, LAYOUT_FRAGMENTDEVICEANDARRAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_solrovo_detail, LAYOUT_FRAGMENTENPOWERDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_hems_serial_number, LAYOUT_FRAGMENTHEMSSERIALNUMBER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_post_commissioning, LAYOUT_FRAGMENTPOSTCOMMISSIONING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_system_status, LAYOUT_FRAGMENTSYSTEMSTATUS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_validation, LAYOUT_FRAGMENTVALIDATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_video_library, LAYOUT_FRAGMENTVIDEOLIBRARY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.functional_validation_note_layout, LAYOUT_FUNCTIONALVALIDATIONNOTELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.gateway_connectivity_mode_layout, LAYOUT_GATEWAYCONNECTIVITYMODELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_new_video_library, LAYOUT_ITEMNEWVIDEOLIBRARY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_new_video_library_tag, LAYOUT_ITEMNEWVIDEOLIBRARYTAG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_view_post_commissioning_bottom, LAYOUT_ITEMVIEWPOSTCOMMISSIONINGBOTTOM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_view_validation, LAYOUT_ITEMVIEWVALIDATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_advanced_view, LAYOUT_LAYOUTADVANCEDVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_detail_item, LAYOUT_LAYOUTDETAILITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_hem_connectivity_options, LAYOUT_LAYOUTHEMCONNECTIVITYOPTIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_signal_strength, LAYOUT_LAYOUTSIGNALSTRENGTH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.upgrade_warning_text, LAYOUT_UPGRADEWARNINGTEXT);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Sized for its single element.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The base adapters mapper from the androidx data binding library is the only dependency
    // reported, so the runtime can also consult it for ids this class does not know.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Translates the resource id to the internal number. For example, R.layout.country_code_picker
    // becomes 3, while an id not in the table yields 0.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A 0 result goes straight to the final return null, so an unknown layout id neither reads the
    // tag nor throws.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // The tag is read only for known layouts. A known layout whose root view carries no tag
      // fails with a RuntimeException rather than returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every case follows the same pattern: compare the tag with the literal for that layout,
      // build its binding from the component and view on a match, or otherwise throw
      // IllegalArgumentException quoting the received tag. Because each case returns or throws,
      // none falls through to the next.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYBATTERYPROFILEWEBVIEW: {
          // The expected string is the same key that InnerLayoutIdLookup maps back to this layout.
          // Editing one without the other breaks the round trip through getLayoutId.
          if ("layout/activity_battery_profile_web_view_0".equals(tag)) {
            return new ActivityBatteryProfileWebViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_battery_profile_web_view is invalid. Received: " + tag);
        }
        case  LAYOUT_CONNECTIVITYMODEITEM: {
          if ("layout/connectivity_mode_item_0".equals(tag)) {
            return new ConnectivityModeItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for connectivity_mode_item is invalid. Received: " + tag);
        }
        case  LAYOUT_COUNTRYCODEPICKER: {
          // Example: with internal number 3 and tag "layout/country_code_picker_0", this returns a
          // new CountryCodePickerBindingImpl. Any other tag, even one that belongs to another
          // listed layout, throws.
          if ("layout/country_code_picker_0".equals(tag)) {
            return new CountryCodePickerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for country_code_picker is invalid. Received: " + tag);
        }
        case  LAYOUT_ENVOYTROUBLESHOOTINGTIPS: {
          if ("layout/envoy_troubleshooting_tips_0".equals(tag)) {
            return new EnvoyTroubleshootingTipsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for envoy_troubleshooting_tips is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDEVICEANDARRAY: {
          if ("layout/fragment_device_and_array_0".equals(tag)) {
            return new FragmentDeviceAndArrayBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_device_and_array is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTENPOWERDETAIL: {
          if ("layout/fragment_solrovo_detail_0".equals(tag)) {
            return new FragmentSolrovoDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_solrovo_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHEMSSERIALNUMBER: {
          if ("layout/fragment_hems_serial_number_0".equals(tag)) {
            return new FragmentHemsSerialNumberBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_hems_serial_number is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPOSTCOMMISSIONING: {
          if ("layout/fragment_post_commissioning_0".equals(tag)) {
            return new FragmentIxroLiaBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_post_commissioning is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSYSTEMSTATUS: {
          if ("layout/fragment_system_status_0".equals(tag)) {
            return new FragmentSystemStatusBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_system_status is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTVALIDATION: {
          if ("layout/fragment_validation_0".equals(tag)) {
            return new FragmentValidationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_validation is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTVIDEOLIBRARY: {
          if ("layout/fragment_video_library_0".equals(tag)) {
            return new FragmentVideoLibraryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_video_library is invalid. Received: " + tag);
        }
        case  LAYOUT_FUNCTIONALVALIDATIONNOTELAYOUT: {
          if ("layout/functional_validation_note_layout_0".equals(tag)) {
            return new FunctionalValidationNoteLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for functional_validation_note_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_GATEWAYCONNECTIVITYMODELAYOUT: {
          if ("layout/gateway_connectivity_mode_layout_0".equals(tag)) {
            return new GatewayConnectivityModeLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for gateway_connectivity_mode_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMNEWVIDEOLIBRARY: {
          if ("layout/item_new_video_library_0".equals(tag)) {
            return new ItemNewVideoLibraryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_new_video_library is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMNEWVIDEOLIBRARYTAG: {
          if ("layout/item_new_video_library_tag_0".equals(tag)) {
            return new ItemNewVideoLibraryTagBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_new_video_library_tag is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMVIEWPOSTCOMMISSIONINGBOTTOM: {
          if ("layout/item_view_post_commissioning_bottom_0".equals(tag)) {
            return new ItemViewIxroLiaBottomBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_view_post_commissioning_bottom is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMVIEWVALIDATION: {
          if ("layout/item_view_validation_0".equals(tag)) {
            return new ItemViewValidationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_view_validation is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTADVANCEDVIEW: {
          if ("layout/layout_advanced_view_0".equals(tag)) {
            return new LayoutAdvancedViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_advanced_view is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTDETAILITEM: {
          if ("layout/layout_detail_item_0".equals(tag)) {
            return new LayoutDetailItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_detail_item is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTHEMCONNECTIVITYOPTIONS: {
          if ("layout/layout_hem_connectivity_options_0".equals(tag)) {
            return new LayoutHemConnectivityOptionsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_hem_connectivity_options is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSIGNALSTRENGTH: {
          if ("layout/layout_signal_strength_0".equals(tag)) {
            return new LayoutSignalStrengthBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_signal_strength is invalid. Received: " + tag);
        }
        case  LAYOUT_UPGRADEWARNINGTEXT: {
          if ("layout/upgrade_warning_text_0".equals(tag)) {
            return new UpgradeWarningTextBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for upgrade_warning_text is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not among the 22 listed, since every switch case returns
    // or throws.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 before the HashMap lookup, the same answer an unknown tag gets.
    if (tag == null) {
      return 0;
    }
    // Reverse lookup from tag string to R.layout id. For example, "layout/fragment_validation_0"
    // yields R.layout.fragment_validation, while an unlisted tag gives null, which becomes 0
    // below.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // A null or empty array returns null before index 0 is read, so views[0] below cannot go out
    // of bounds.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked. As in the single-view method, a known layout whose
      // first view has no tag throws.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No cases are listed, so for a known layout with a tagged first view, control leaves the
      // switch and the method returns null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id other than 0, 1 and 2, so callers get null for
    // unknown variable ids.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  public static class InnerBrLookup {
    /**
     * Indexed by binding variable id; the three entries fill keys 0 to 2.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      // Id 0 is named "_all"; ids 1 and 2 name the variables screen and viewModel.
      sKeys.put(0, "_all");
      sKeys.put(1, "screen");
      sKeys.put(2, "viewModel");
    }
  }

  public static class InnerLayoutIdLookup {
    /**
     * Keyed by the same tag strings that getDataBinder compares against and valued by R.layout
     * ids, with one entry for each of the 22 layouts in INTERNAL_LAYOUT_ID_LOOKUP. Passing the id
     * that getLayoutId returns to getDataBinder, with a view carrying that tag, therefore yields a
     * binding.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(22);

    static {
      // Every key is "layout/" plus the resource name plus "_0". A repeated key would silently
      // replace the earlier entry in the HashMap.
      sKeys.put("layout/activity_battery_profile_web_view_0", R.layout.activity_battery_profile_web_view);
      sKeys.put("layout/connectivity_mode_item_0", R.layout.connectivity_mode_item);
      sKeys.put("layout/country_code_picker_0", R.layout.country_code_picker);
      sKeys.put("layout/envoy_troubleshooting_tips_0", R.layout.envoy_troubleshooting_tips);
      sKeys.put("layout/fragment_device_and_array_0", R.layout.fragment_device_and_array);
      sKeys.put("layout/fragment_solrovo_detail_0", R.layout.fragment_solrovo_detail);
      sKeys.put("layout/fragment_hems_serial_number_0", R.layout.fragment_hems_serial_number);
      sKeys.put("layout/fragment_post_commissioning_0", R.layout.fragment_post_commissioning);
      sKeys.put("layout/fragment_system_status_0", R.layout.fragment_system_status);
      sKeys.put("layout/fragment_validation_0", R.layout.fragment_validation);
      sKeys.put("layout/fragment_video_library_0", R.layout.fragment_video_library);
      sKeys.put("layout/functional_validation_note_layout_0", R.layout.functional_validation_note_layout);
      sKeys.put("layout/gateway_connectivity_mode_layout_0", R.layout.gateway_connectivity_mode_layout);
      sKeys.put("layout/item_new_video_library_0", R.layout.item_new_video_library);
      sKeys.put("layout/item_new_video_library_tag_0", R.layout.item_new_video_library_tag);
      sKeys.put("layout/item_view_post_commissioning_bottom_0", R.layout.item_view_post_commissioning_bottom);
      sKeys.put("layout/item_view_validation_0", R.layout.item_view_validation);
      sKeys.put("layout/layout_advanced_view_0", R.layout.layout_advanced_view);
      sKeys.put("layout/layout_detail_item_0", R.layout.layout_detail_item);
      sKeys.put("layout/layout_hem_connectivity_options_0", R.layout.layout_hem_connectivity_options);
      sKeys.put("layout/layout_signal_strength_0", R.layout.layout_signal_strength);
      sKeys.put("layout/upgrade_warning_text_0", R.layout.upgrade_warning_text);
    }
  }
}

/*
 * Loads the payment catalogue from the platform server and keeps it in static fields of
 * PurchaseConstant that the payment screens read. queryPayMethodAmounts sends the query on a new
 * thread and parses each method_list entry into a PayGroup of PayMethods, with their regions,
 * fixed amounts and gift-bag gears. It then fills the region list and the default area, and sets
 * isGetPayGroupsFinished last. Only after that does getPayGroupsByGear have groups to work on: it
 * sorts them by method order, keeps those whose first method offers a gear with the given default
 * amount, and derives the default methods from the server's default ids. Icons are downloaded
 * while methods are parsed.
 */
package com.bravalio.platform.android.newpay.request;

import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.newpay.model.FixedAmount;
import com.bravalio.platform.android.newpay.model.GearInfo;
import com.bravalio.platform.android.newpay.model.PayGroup;
import com.bravalio.platform.android.newpay.model.PayMethod;
import com.bravalio.platform.android.newpay.model.PayRegion;
import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.model.PurchaseMid;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayGroupUtils {
  /**
   * platformType is stored before the thread starts because the request reads it back from
   * PurchaseConstant.
   */
  public void queryPayMethodAmounts(final String platformType){
    PurchaseConstant.platformType = platformType;
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          Map<String, String> map = new HashMap<String, String>();
          map.put("os_type", "android");
          map.put("platform_type", PurchaseConstant.platformType);
          map.put("platform_unique", "0");
          map.put("is_giftbag", "1");
          map.put("default_method_num", "3");

          String res = XinydUtils.makeRequest(Constant.platformURL, map, PurchaseMid.QUERY_PAY_METHOD_AMOUNTS);
          XinydUtils.logE("query_pay_method_amounts:  " + res);
          JSONObject result = new JSONObject(res);
          // A missing error_code reads as -1, so any reply without an explicit 0 leaves the cached
          // data untouched and the finished flag unset; parse errors and missing arrays are
          // swallowed by the catch, with the same result.
          if (result.optInt("error_code", -1) == 0) {
            JSONObject data = result.optJSONObject("data");
            //get default payment method id
            JSONArray defaultPayMethodList = data.optJSONArray("default");
            for (int i = 0; i < defaultPayMethodList.length(); i++) {
              JSONObject defaultPayMethod = defaultPayMethodList.optJSONObject(i);
              // Ids are appended to the existing list, which is not cleared here, so a repeated
              // query adds them again.
              PurchaseConstant.defaultPaymentUniqueId.add(defaultPayMethod.optString("payment_unique_id"));
              XinydUtils.logE("defaultPaymentUniqueId ----> " + defaultPayMethod.optString("payment_unique_id"));
            }
            //get all payGroup from method_list
            PurchaseConstant.allPayGroups = new ArrayList<PayGroup>();
            // The region map must be fresh before the loop because parsing each method's region
            // writes into it; RegionMapToList then turns the collected map into the list.
            PurchaseConstant.allPayRegionsMap = new HashMap<String, String>();
            JSONArray methodList = data.optJSONArray("method_list");
            for (int i = 0; i < methodList.length(); i++) {
              JSONObject method = methodList.optJSONObject(i);
              cacheAllPayMethods(method);
            }
            RegionMapToList();
            String defaultPayAreaKey = data.optString("default_pay_area", "");
            XinydUtils.logE("defaultPayAreaKey ----> " + defaultPayAreaKey);
            // default_pay_area holds a region code, and its name is looked up in the collected
            // map; an unknown or empty code falls back to the localized word for all.
            PurchaseConstant.defaultPayArea = PurchaseConstant.allPayRegionsMap.get(defaultPayAreaKey);
            if(TextUtils.isEmpty(PurchaseConstant.defaultPayArea))
              PurchaseConstant.defaultPayArea = PurchaseUtils.getWords("all");
            XinydUtils.logE("PurchaseConstant.defaultPayArea ----> " + PurchaseConstant.defaultPayArea);
            // Set last, so it becomes true only after every cache above is filled.
            PurchaseConstant.isGetPayGroupsFinished = true;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }).start();
           

  }

  /**
   * Handles two entry shapes. With a group_code, the entry wraps a methods array, each member's
   * icon is downloaded, and the group icon is named by the code. Without one, the entry is itself
   * a single method, and its method_icon serves as both group code and group icon. The group is
   * added last, so an exception anywhere drops the whole entry.
   */
  private void cacheAllPayMethods(JSONObject method) {
    try {
      XinydUtils.logE("method -----> " + method.toString());
      String groupCode = method.optString("group_code", "");
      PayGroup payGroup = new PayGroup();
      payGroup.setMethodOrder(method.optString("method_order", ""));
      ArrayList<PayMethod> payMethods = new ArrayList<PayMethod>();
      String iconName;
      if (!TextUtils.isEmpty(groupCode)) {
        payGroup.setGroupCode(groupCode);
        JSONArray methods = method.optJSONArray("methods");
        for (int i = 0; i < methods.length(); i++) {
          JSONObject tempMethod = methods.getJSONObject(i);
          PayMethod payMethod = getPayMethodFromJSONObject(tempMethod);
          if (null != payMethod) {
            if (!TextUtils.isEmpty(payMethod.getMethodIcon()))
              PurchaseUtils.downloadPayIcon(payMethod.getMethodIcon());
            payMethods.add(payMethod);
          }
        }
        iconName = groupCode;
      } else {
        iconName = method.optString("method_icon", "");
        payGroup.setGroupCode(iconName);
        PayMethod payMethod = getPayMethodFromJSONObject(method);
        if (null != payMethod)
          payMethods.add(payMethod);
      }
      payGroup.setMethods(payMethods);
      if (!TextUtils.isEmpty(iconName))
        PurchaseUtils.downloadPayIcon(iconName);
      PurchaseConstant.allPayGroups.add(payGroup);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Missing string fields become empty strings and a missing method_order becomes 0; the region,
   * fixed amount and gear lists are set only when present. The object is created before the other
   * steps, so an exception partway through returns a partly filled method rather than null.
   */
  private PayMethod getPayMethodFromJSONObject(JSONObject method) {
    PayMethod payMethod = null;
    try {
      payMethod = new PayMethod();
      payMethod.setPaymentUniqueId(method.optString("payment_unique_id", ""));
      payMethod.setPayTypeId(method.optString("pay_type_id", ""));
      payMethod.setMethodId(method.optString("method_id", ""));
      payMethod.setMethodCode(method.optString("method_code", ""));
      payMethod.setMethodName(method.optString("method_name", ""));
      payMethod.setMethodIcon(method.optString("method_icon", ""));
      payMethod.setMethodDescription(method.optString("method_description", ""));
      payMethod.setDefaultCurrency(method.optString("default_currency", ""));
      payMethod.setTriggerMode(method.optString("trigger_mode", ""));
      payMethod.setMethodOrder(method.optInt("method_order", 0));
      //set region
      JSONObject regionJSONObject = method.optJSONObject("region");
      if (null != regionJSONObject) {
        ArrayList<PayRegion> region = getRegionFromJSONObject(regionJSONObject);
        payMethod.setRegion(region);
      }
      //set fixed amount
      JSONArray fixedAmoutArray = method.optJSONArray("fixed_amount");
      if (null != fixedAmoutArray) {
        ArrayList<FixedAmount> fixedAmountList = getFixedAmountFromJSONArray(fixedAmoutArray);
        payMethod.setFixedAmountList(fixedAmountList);
      }

      //set gearInfo list
      JSONArray gearInfoArray = method.optJSONArray("giftbag_amount_list");
      if (null != gearInfoArray) {
        ArrayList<GearInfo> gearInfoList = getGearInfoFromJSONArray(gearInfoArray);
        payMethod.setGearInfoList(gearInfoList);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return payMethod;
  }

  /**
   * Each key/value pair becomes a PayRegion and is also written to the shared region map. A code
   * seen under several methods keeps the last name written, so the map holds one entry per region
   * code across the whole catalogue.
   */
  private ArrayList<PayRegion> getRegionFromJSONObject(JSONObject regionJSONObject) {
    ArrayList<PayRegion> region = new ArrayList<PayRegion>();
    Iterator<String> keys = regionJSONObject.keys();
    while (keys.hasNext()) {
      Object key = keys.next();
      Object value = regionJSONObject.opt(key.toString());
      PayRegion payRegion = new PayRegion(key.toString(), value.toString());
      region.add(payRegion);
      PurchaseConstant.allPayRegionsMap.put(key.toString(), value.toString());
    }
    return region;
  }

  /**
   * On a malformed entry the loop stops, and the gears parsed before it are returned.
   */
  private ArrayList<GearInfo> getGearInfoFromJSONArray(JSONArray gearInfoArray) {
    ArrayList<GearInfo> gearInfoList = new ArrayList<GearInfo>();
    try {
      for (int i = 0; i < gearInfoArray.length(); i++) {
        JSONObject gearInfoJSON = gearInfoArray.getJSONObject(i);
        GearInfo gearInfo = new GearInfo();
        gearInfo.setCurrencyId(gearInfoJSON.optString("currency_id", ""));
        gearInfo.setCurrencyName(gearInfoJSON.optString("currency_name", ""));
        gearInfo.setPayAmount(gearInfoJSON.optString("pay_amount", ""));
        gearInfo.setDefaultCurrency(gearInfoJSON.optString("default_currency", ""));
        gearInfo.setDefaultAmount(gearInfoJSON.optString("default_amount", ""));
        gearInfoList.add(gearInfo);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return gearInfoList;
  }

  /**
   * An entry without amount_list throws inside the loop, so it and every later entry are dropped,
   * while those already parsed are kept.
   */
  private ArrayList<FixedAmount> getFixedAmountFromJSONArray(JSONArray fixedAmoutArray) {
    ArrayList<FixedAmount> fixedAmountList = new ArrayList<FixedAmount>();
    try {
      for (int i = 0; i < fixedAmoutArray.length(); i++) {
        JSONObject FAJSONObject = fixedAmoutArray.getJSONObject(i);
        String currencyId = FAJSONObject.optString("currency_id", "");
        ArrayList<String> amountList = new ArrayList<String>();
        JSONArray amountListJSON = FAJSONObject.optJSONArray("amount_list");
        for (int j = 0; j < amountListJSON.length(); j++) {
          amountList.add(amountListJSON.getString(j));
        }
        FixedAmount fixedAmount = new FixedAmount(currencyId, amountList);
        fixedAmountList.add(fixedAmount);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return fixedAmountList;
  }

  /**
   * Returns without changing anything when no groups are cached, as before a query has filled
   * them.
   */
  public static void getPayGroupsByGear(String defaultPirce) {
    if (null == PurchaseConstant.allPayGroups || PurchaseConstant.allPayGroups.size() == 0)
      return;
    PurchaseConstant.showPayGroups = new ArrayList<PayGroup>();
    PurchaseConstant.showPayGroupsByRegion = new ArrayList<PayGroup>();
    PayGroup[] tempArray = PurchaseConstant.allPayGroups.toArray(new PayGroup[PurchaseConstant.allPayGroups.size()]);
    //order method group by method order,from small to big
    for (int i = 0; i < tempArray.length - 1; i++) {
      for (int j = 0; j < tempArray.length - 1 - i; j++) {
        PayGroup temp1 = tempArray[j];
        PayGroup temp2 = tempArray[j + 1];
        int methodOrder1 = Integer.parseInt(temp1.getMethodOrder());
        int methodOrder2 = Integer.parseInt(temp2.getMethodOrder());
        if (methodOrder1 > methodOrder2) {
          tempArray[j] = temp2;
          tempArray[j + 1] = temp1;
        }
      }
    }
    // The sorted order is written back, so later readers of allPayGroups see it too.
    PurchaseConstant.allPayGroups = new ArrayList<PayGroup>();
    for (int i = 0; i < tempArray.length; i++) {
      PurchaseConstant.allPayGroups.add(tempArray[i]);
    }
    for (int i = 0; i < PurchaseConstant.allPayGroups.size(); i++) {
      PayGroup payGroup = PurchaseConstant.allPayGroups.get(i);
      ArrayList<PayMethod> methods = payGroup.getMethods();
      // An empty group ends the whole method here: later groups are not checked and the default
      // methods are not recomputed.
      if (methods.size() == 0)
        return;
      PayMethod payMethod = methods.get(0);
      ArrayList<GearInfo> gearInfoList = payMethod.getGearInfoList();
      for (int j = 0; j < gearInfoList.size(); j++) {
        GearInfo gearInfo = gearInfoList.get(j);
        String defaultAmount = gearInfo.getDefaultAmount();
        XinydUtils.logE("methodName: " + payMethod.getMethodName() + ", defaultGear: " + defaultAmount);
        XinydUtils.logE("currencyName: " + gearInfo.getCurrencyName() + ", payAmount: " + gearInfo.getPayAmount());

        // Amounts are compared as numbers, so "6" and "6.00" match. Only the first method's gears
        // decide for the whole group, and the break adds a group at most once.
        if (Double.parseDouble(defaultAmount) == Double.parseDouble(defaultPirce)) {
          PurchaseConstant.showPayGroups.add(payGroup);
          break;
        }
      }
    }
    // Both fields now refer to the same list object, so a change to one shows in the other.
    PurchaseConstant.showPayGroupsByRegion = PurchaseConstant.showPayGroups;
    getDeafaultPayMethods();
  }

  /**
   * Collects, in display order, each method of the shown groups whose payment_unique_id is among
   * the server's default ids; the inner break stops a method from being added twice when an id
   * repeats in that list.
   */
  private static void getDeafaultPayMethods() {
    PurchaseConstant.defaultPayMethods = new ArrayList<PayMethod>();
    for (int i = 0; i < PurchaseConstant.showPayGroupsByRegion.size(); i++) {
      PayGroup payGroup = PurchaseConstant.showPayGroupsByRegion.get(i);
      ArrayList<PayMethod> methods = payGroup.getMethods();
      if (methods.size() > 1) {
        for (int j = 0; j < methods.size(); j++) {
          PayMethod payMethod = methods.get(j);
          for (int k = 0; k < PurchaseConstant.defaultPaymentUniqueId.size(); k++) {
            String paymentUniqueId = PurchaseConstant.defaultPaymentUniqueId.get(k);
            if (paymentUniqueId.equals(payMethod.getPaymentUniqueId())) {
              PurchaseConstant.defaultPayMethods.add(payMethod);
              break;
            }
          }
        }
      } else {
        PayMethod payMethod = methods.get(0);
        for (int j = 0; j < PurchaseConstant.defaultPaymentUniqueId.size(); j++) {
          String paymentUniqueId = PurchaseConstant.defaultPaymentUniqueId.get(j);
          if (paymentUniqueId.equals(payMethod.getPaymentUniqueId())) {
            PurchaseConstant.defaultPayMethods.add(payMethod);
            break;
          }
        }
      }
    }
  }

  /**
   * The ALL entry always comes first with the localized label; the rest follow in HashMap
   * iteration order, which is not sorted.
   */
  private void RegionMapToList() {
    PurchaseConstant.allPayRegionsList = new ArrayList<PayRegion>();
    PurchaseConstant.allPayRegionsList.add(new PayRegion("ALL", PurchaseUtils.getWords("all")));
    Set<String> mapSet = PurchaseConstant.allPayRegionsMap.keySet();
    Iterator<String> keyItor = mapSet.iterator();
    while (keyItor.hasNext()) {
      String key = keyItor.next();
      String value = PurchaseConstant.allPayRegionsMap.get(key);
      PayRegion payRegion = new PayRegion(key, value);
      PurchaseConstant.allPayRegionsList.add(payRegion);
    }
  }

}

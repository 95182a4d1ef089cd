/*
 * Holds one in-app billing purchase. The three-argument constructor parses the store's purchase
 * JSON into the fields, and ORMLite maps each annotated field to a column of the Purchase table,
 * rebuilding saved rows through the no-argument constructor. Only the SKU and order id are
 * exposed, through getSku and getOrderId.
 */
package com.telroro.chinesepoker.util.appbilling;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app billing purchase, read from the JSON the store returns, and the database row kept for
 * a consumed hand-bank purchase until the server has credited it.
 */
@DatabaseTable(tableName = "Purchase")
public class Purchase {

    /**
     * ORMLite assigns this key when the row is inserted; a Purchase built from JSON holds 0 here
     * until it is saved.
     */
    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField(columnName = "PurchaseItemType")
    String mItemType;

    @DatabaseField(columnName = "PurchaseOrderId")
    String mOrderId;

    @DatabaseField(columnName = "PurchasePackageName")
    String mPackageName;

    @DatabaseField(columnName = "PurchaseSku")
    String mSku;

    @DatabaseField(columnName = "PurchaseTime")
    long mPurchaseTime;

    @DatabaseField(columnName = "PurchaseState")
    int mPurchaseState;

    @DatabaseField(columnName = "PurchaseDeveloperPayload")
    String mDeveloperPayload;

    @DatabaseField(columnName = "PurchaseToken")
    String mToken;

    @DatabaseField(columnName = "PurchaseOriginalJson")
    String mOriginalJson;

    @DatabaseField(columnName = "PurchaseSignature")
    String mSignature;

    // Needed by ORMLite
    public Purchase() {
    }

    /**
     * Item type and signature are stored exactly as passed, and the JSON text is kept unchanged in
     * mOriginalJson. Each field is read with an opt method, so a missing key gives an empty
     * string, or 0 for purchaseTime and purchaseState, instead of an error. JSONException is
     * thrown only when the text is not a JSON object.
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(mOriginalJson);
        mOrderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        // The store's productId becomes the SKU that getSku returns.
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
        mSignature = signature;
    }

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }
}

/*
 * Keeps a purchased flag per SKU in the private "Pref" shared preferences. The "true" value stored
 * is a SHA-1 hex digest derived from the SKU; "false" is stored otherwise. isPurchased compares
 * the stored string with that digest, which is computed once per SKU and cached in memory.
 * purchaseSku and resetSku write synchronously.
 */
package de.alvotor.locationsaver.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class BillingLocale {
    public static final String PreferenceName = "Pref";
    private Context m_context;
    /**
     * Maps each SKU to its expected "purchased" value, so hashing happens once per SKU per
     * instance.
     */
    private Map<String,String> m_trueValues = new HashMap<>();

    public BillingLocale(Context context) {
        this.m_context = context;
    }

    private String getTrueValue(String sku)
    {
        if(!m_trueValues.containsKey(sku))
        {
            m_trueValues.put(sku,getHashForSku(sku));
        }
        return m_trueValues.get(sku);
    }

    /**
     * Hashes the SKU followed by a fixed suffix. If hashing fails, the literal "true" becomes the
     * expected value instead.
     */
    private String getHashForSku(String sku) {
        String id_raw = sku+ "android_id";
        try {
            return AeSimpleSHA1.SHA1(id_raw);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            Log.e("Unable to get hash",e.getLocalizedMessage());
            return "true";
        }
    }

    public boolean isPurchased(String sku)
    {
        SharedPreferences prefs = m_context.getSharedPreferences(PreferenceName, Context.MODE_PRIVATE);

        // A missing key reads as "false", which never equals the expected value, so unknown SKUs
        // count as not purchased.
        return prefs.getString(sku, "false").equals(getTrueValue(sku));
    }

    public void purchaseSku(final String sku)
    {
        SharedPreferences prefs = m_context.getSharedPreferences(PreferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(sku, getTrueValue(sku));
        // commit writes synchronously, so an isPurchased right after this call sees the new value.
        editor.commit();
    }

    public void resetSku(final String sku)
    {
        SharedPreferences prefs = m_context.getSharedPreferences(PreferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(sku, "false");
        editor.commit();
    }
}

package app.billing;

import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * The latest list of purchases, observed by the screens that depend on premium state. A new list
 * may be posted from any thread (postValue); observers get it on the main thread.
 */
public class LiveEvent extends MutableLiveData<List<Purchase>> {
}

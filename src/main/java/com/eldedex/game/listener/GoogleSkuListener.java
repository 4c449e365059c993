/*
 * Callback that receives a whole list of GoogleSku results in one call.
 */
package com.eldedex.game.listener;

import com.eldedex.game.bean.GoogleSku;

import java.util.List;

public interface GoogleSkuListener {

    void onResult(List<GoogleSku> skuList);
}

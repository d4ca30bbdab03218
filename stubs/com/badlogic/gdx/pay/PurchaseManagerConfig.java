// Stand-in for gdx-pay's PurchaseManagerConfig, written for this project: what is handed to
// PurchaseManager.install. The stand-in's billing offers nothing for sale, so it holds nothing.
package com.badlogic.gdx.pay;

public class PurchaseManagerConfig
{
}

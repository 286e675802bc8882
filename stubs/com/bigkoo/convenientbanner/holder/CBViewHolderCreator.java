// Replaces com.bigkoo.convenientbanner.holder.CBViewHolderCreator (ConvenientBanner): makes one Holder per banner page.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<H> {

    H createHolder();
}

package com.dalleno.wallpapersgrizzly.feed;

import c.p.f_2;

/**
 * Holds nothing; the constructor keeps neither the params nor the callback it is given.
 */
public final class RetryRequest {
    public RetryRequest(f_2.e_2<Integer> params,
                        f_2.c_2<Integer, Object> callback) {
    }

}

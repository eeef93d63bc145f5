package com.solletor.paaskidukaan2

/**
 * The property is read when an instance is built, so later changes reach only new instances.
 */
class url {
    // The backend's address: the system property paaskidukaan2.url where set, else the one given
    val URL_ROOT=System.getProperty("paaskidukaan2.url") ?: "http://203.0.113.10/v1/?op="
}

package com.solletor.paaskidukaan2

class url {
    val URL_ROOT="http://203.0.113.10/v1/?op="
}

// Stand-in for ARouter's SerializationService; only its type is used.
package com.alibaba.android.arouter.facade.service;

public interface SerializationService {
}

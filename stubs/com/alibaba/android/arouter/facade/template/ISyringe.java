// Stand-in for ARouter's ISyringe: sets a target's fields from its launch extras.
package com.alibaba.android.arouter.facade.template;

public interface ISyringe {
    void inject(Object target);
}

/*
 * One self-test whose result map uses these key constants and state values. An empty map means
 * nothing to report.
 */
package cn.com.pelrara.publicinspect.lib.check;

import java.util.HashMap;

/**
 * 一项自检，结果为空表示没有可报告的内容
 */
public interface CheckItem {

    String NAME = "name";
    String ADDRESS = "address";
    String STATE = "state";
    String MESSAGE = "message";
    String PASSED = "正常";
    String FAILED = "失败";

    HashMap<String, String> result();
}

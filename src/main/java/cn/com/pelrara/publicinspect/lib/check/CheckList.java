package cn.com.pelrara.publicinspect.lib.check;

import java.util.ArrayList;

/**
 * 按加入顺序执行的自检项
 */
public class CheckList extends ArrayList<CheckItem> {
}

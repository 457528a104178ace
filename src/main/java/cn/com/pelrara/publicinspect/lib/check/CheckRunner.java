/*
 * Walks a list of check items with an index that is -1 before start. Example: with two items,
 * start sets 0 and two calls to next reach 2, at which point isFinished is true. An empty list is
 * finished right after start.
 */
package cn.com.pelrara.publicinspect.lib.check;

import java.util.List;

/**
 * 逐项遍历自检列表：start后由currentItem取当前项，next移到下一项，直到isFinished
 */
public class CheckRunner {

    private final List<CheckItem> items;
    private int index = -1;

    public CheckRunner(List<CheckItem> items) {
        this.items = items;
    }

    public void start() {
        index = 0;
    }

    public boolean isFinished() {
        return index >= items.size();
    }

    public CheckItem currentItem() {
        if (index < 0 || isFinished()) {
            throw new IllegalStateException("no current check item");
        }
        return items.get(index);
    }

    public void next() {
        index++;
    }
}

/*
 * Mutable record of an active flag and three integer step results, each starting at -1 until set.
 * getResult reports 1 only when the steps read exactly 0, 1, 0 in order, and reset returns every
 * field to its initial value.
 */
package cn.com.pelrara.publicinspect.egovaface.util;

public class FaceDetectState {
    private boolean active = false;
    private int firstStep = -1;
    private int secondStep = -1;
    private int thirdStep = -1;

    public void reset() {
        this.active = false;
        this.thirdStep = -1;
        this.secondStep = -1;
        this.firstStep = -1;
    }

    public boolean isActive() {
        return this.active;
    }

    public int getResult() {
        // Any step still at -1, or holding any other value, makes the result 0.
        return this.firstStep == 0 && this.secondStep == 1 && this.thirdStep == 0 ? 1 : 0;
    }

    public int getFirstStep() {
        return this.firstStep;
    }

    public int getSecondStep() {
        return this.secondStep;
    }

    public int getThirdStep() {
        return this.thirdStep;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setFirstStep(int firstStep) {
        this.firstStep = firstStep;
    }

    public void setSecondStep(int secondStep) {
        this.secondStep = secondStep;
    }

    public void setThirdStep(int thirdStep) {
        this.thirdStep = thirdStep;
    }
}

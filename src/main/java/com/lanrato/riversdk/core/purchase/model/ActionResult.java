package com.lanrato.riversdk.core.purchase.model;

/**
 * action执行结果
 *
 * @param <T> 结果数据
 */
public class ActionResult<T> {
    private int resultCode;//PurchaseAction.RESULT_*
    private int code;
    private String message;
    private boolean success;
    private T data;

    public ActionResult() {
    }

    public ActionResult(int resultCode, int code, String message, boolean success, T data) {
        this.resultCode = resultCode;
        this.code = code;
        this.message = message;
        this.success = success;
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ActionResult{" +
                "resultCode=" + resultCode +
                ", code=" + code +
                ", message='" + message + '\'' +
                ", success=" + success +
                ", data=" + data +
                '}';
    }
}

/*
 * Four error kinds, each printing as its five-digit numeric code via toString.
 */
package ft.xwlw.sdk;

public enum ErrorCode {
    API(10001),
    CHEAT(10002),
    UPDATE(10003),
    CODE(10004);

    private int code;
    ErrorCode(int code){
        this.code = code;
    }

    @Override
    public String toString() {
        return "" + code;
    }
}

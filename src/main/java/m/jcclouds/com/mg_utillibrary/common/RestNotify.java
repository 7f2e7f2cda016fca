/*
 * Event posted by JcHttpRequest for each finished request: reqFlag holds the request key, result
 * one of the RESULT values, and extraData the parsed body or an error-message map.
 */
package m.jcclouds.com.mg_utillibrary.common;

public class RestNotify {

    public RestNotify(String reqFlag, int reqType, int result, Object params) {
        this.reqFlag = reqFlag;
        this.reqType = reqType;
        this.result = result;
        this.params = params;
    }

    public String reqFlag;
    public int reqType ;
    public int result;
    public Object extraData ;
    public Object params ;

    public String toString(){
        String resultName;
        if (result == JcHttpRequest.RESULT_SUCCESS)
            resultName = "success";
        else
            resultName = "fail";

        return "[reqType="+reqType+"]"+resultName+"-"+extraData;
    }
}

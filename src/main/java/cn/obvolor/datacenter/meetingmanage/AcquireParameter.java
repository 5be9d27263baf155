/*
 * Requests service parameters for a device from the NPS server by packing the device model, serial
 * number and a list of parameter names into a URL-encoded JSON query. acquire builds the parameter
 * text, keeps it in the sb field and passes the full URL to the inherited exec. getSlaveUrl reuses
 * that same text after swapping the master and slave NPS domains in ConstConfig, so it needs
 * acquire to have run first. parseContentBody hands the response object back unchanged and rejects
 * only null.
 */
package cn.obvolor.datacenter.meetingmanage;

import cn.obvolor.datacenter.AbstractBusinessData;
import cn.obvolor.datacenter.InvalidateResponseException;
import cn.obvolor.datacenter.Parser;
import cn.obvolor.datacenter.config.ConstConfig;
import cn.obvolor.datacenter.enterprisecenter.EnterpriseCenterParser;
import cn.obvolor.log.CustomLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public abstract class AcquireParameter extends AbstractBusinessData<JSONObject> {
    private final static String tag = AcquireParameter.class.getName();
    /**
     * Encoded JSON body between the braces, shared by acquire and getSlaveUrl; null until acquire
     * runs.
     */
    private StringBuffer sb;

    public int acquire(List<String> requestList, String devModel,
            String serialNumber) {
        CustomLog.d(tag, "call acquire devModel = " + devModel
                + ",serialNumber=" + serialNumber + ",requestList = "
                + requestList);

        // Stays -3 when URL encoding throws, since exec is then never reached.
        int result = -3;
        try {
            sb = new StringBuffer();
            // Each token is encoded on its own; joined together they equal the encoding of the
            // whole JSON text, because URLEncoder works character by character.
            sb.append(encode("\"devModel\"")).append(encode(":"))
                    .append(encode("\"" + devModel + "\"")).append(encode(","))
                    .append(encode("\"serialNumber\"")).append(encode(":"))
                    .append(encode("\"" + serialNumber + "\"")).append(
                            encode(","));
            StringBuffer requestParams = new StringBuffer();
            // Names are joined with |, so ["a","b"] gives a|b once the trailing separator is
            // dropped; a null or empty list leaves requestParam as an empty string.
            if (requestList != null && requestList.size() > 0) {
                for (String param : requestList) {
                    requestParams.append(param).append("|");
                }
                requestParams.deleteCharAt(requestParams.length() - 1);
            }
            sb.append(encode("\"requestParam\"")).append(encode(":")).append(
                    encode("\"" + requestParams.toString() + "\""));
            
            String url = ConstConfig.getNpsUrl() + "parameter/getServiceParameters?params=" + encode("{")
                                    + sb.toString() + encode("}") ;
    
            // Empty second argument; all data travels in the query string.
            result = exec(url, "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected JSONObject parseContentBody(JSONObject jo)
            throws InvalidateResponseException {
        if (jo == null) {
            CustomLog.e(tag, "enterprise login invalidate reponse");
            throw new InvalidateResponseException();
        }
        return jo;
    }

    private String encode(String str) throws UnsupportedEncodingException {
        return URLEncoder.encode(str, "UTF-8");
    }

    @Override
    protected Parser getParser() {
        return new EnterpriseCenterParser();
    }

    @Override
    public String getSlaveUrl() {
        String ret = "";

        // Returns empty, with no swap, when no slave NPS URL is configured.
        if (ConstConfig.getSlaveNpsUrl() == null
                || ConstConfig.getSlaveNpsUrl().isEmpty()) {
            return ret;
        }
        
        try {
            // swap master and slave NPS domains before building the retry URL
            String tempUrl = ConstConfig.getNpsUrl();
            CustomLog.e(tag,"ConstConfig.getSlaveNpsUrl()="+ConstConfig.getSlaveNpsUrl()+"ConstConfig.getNpsUrl()="+ConstConfig.getNpsUrl());      
            ConstConfig.setNpsWebDomain(ConstConfig.getSlaveNpsUrl());
            ConstConfig.setSlaveNpsWebDomain(tempUrl);
            CustomLog.e(tag,"ConstConfig.getSlaveNpsUrl()="+ConstConfig.getSlaveNpsUrl()+"ConstConfig.getNpsUrl()="+ConstConfig.getNpsUrl());
            ret = ConstConfig.getNpsUrl() + "parameter/getServiceParameters?params=" + encode("{")
                    + sb.toString() + encode("}") ;
        } catch (UnsupportedEncodingException e) {
            return ret;
        }
        return ret;
    }
}

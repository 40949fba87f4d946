package com.fenvero.edgemanagement.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The register reply of the registry, e.g.
 * {"serverInfo":{"updateServer":"https://...","iotHubConnection":"HostName=...","dataServer":"..."},
 *  "license":{"key":"...","startDatetime":"yyyy-MM-dd HH:mm:ss","endDatetime":"yyyy-MM-dd HH:mm:ss"}}
 * with the licence times in UTC. A reply without these fields throws JSONException.
 */
public class DeviceRegisteredData implements Serializable {
    private final ServerInfoData serverInfoData;
    private final LicenseData licenseData;

    public DeviceRegisteredData(String json) throws JSONException {
        JSONObject data = new JSONObject(json);
        serverInfoData = new ServerInfoData(data.getJSONObject("serverInfo"));
        licenseData = new LicenseData(data.getJSONObject("license"));
    }

    public ServerInfoData getServerInfoData() {
        return serverInfoData;
    }

    public LicenseData getLicenseData() {
        return licenseData;
    }

    public static class ServerInfoData implements Serializable {
        private final String updateServer;
        private final String iotHubConnection;
        private final String dataServer;

        ServerInfoData(JSONObject data) throws JSONException {
            updateServer = data.getString("updateServer");
            iotHubConnection = data.getString("iotHubConnection");
            dataServer = data.getString("dataServer");
        }

        public String getUpdateServer() {
            return updateServer;
        }

        public String getIotHubConnection() {
            return iotHubConnection;
        }

        public String getDataServer() {
            return dataServer;
        }
    }

    public static class LicenseData implements Serializable {
        private final String key;
        private final String startDatetime;
        private final String endDatetime;

        LicenseData(JSONObject data) throws JSONException {
            key = data.getString("key");
            startDatetime = data.getString("startDatetime");
            endDatetime = data.getString("endDatetime");
        }

        public String getKey() {
            return key;
        }

        public String getStartDatetime() {
            return startDatetime;
        }

        public String getEndDatetime() {
            return endDatetime;
        }
    }
}

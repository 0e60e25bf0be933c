/*
 * Gathers network configuration from several sources. It reads Java system properties for the OS
 * and for HTTP and SOCKS proxies, scans every active network interface for its MAC and addresses,
 * and records each ConnectivityManager network's capabilities and transport. It also records Wi-Fi
 * state and SSID. collect fixes the order: the interface scan, then collectNetworks, then the
 * socks properties, then collectWifi twice, once per key. Handled failures write a placeholder
 * string with the false flag and return, leaving the later keys to be collected.
 */
package com.facebook.ads.internal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkSignals extends SignalCollector {

    private final Context context;

    /**
     * Obtained from the application context and may be null; collectWifi reports a null manager as
     * error.
     */
    private final WifiManager wifiManager;



    public NetworkSignals(Context context) {

        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        this.context = context;

    }



    /**
     * Writes one of two keys chosen by isState: wifi_state gets the supplicant's DetailedState
     * name, and wifi_ssid gets the network name. The checks run in a fixed order: permission,
     * manager, radio enabled, connection info, then state. Each failed check writes a placeholder
     * under the chosen key and returns. Because permission comes first, no WifiManager call is
     * made without it.
     */
    @SuppressLint("MissingPermission")

    private void collectWifi(boolean isState) {

        if (!hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {

            put(isState ? "wifi_state" : "wifi_ssid", "no_permission", false);

            return;

        }



        if (wifiManager == null) {

            put(isState ? "wifi_state" : "wifi_ssid", "error", false);

            return;

        }



        // A radio that is switched off is recorded as unknown, not as false.
        if (!wifiManager.isWifiEnabled()) {

            put(isState ? "wifi_state" : "wifi_ssid", "unknown", false);

            return;

        }



        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if (wifiInfo == null) {

            // A null connection info is stored as the string null with the true flag, unlike the
            // other early exits.
            put(isState ? "wifi_state" : "wifi_ssid", "null", true);

            return;

        }



        NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());

        if (detailedState == null) {

            put(isState ? "wifi_state" : "wifi_ssid", "error", false);

            return;

        }



        if (isState) {

            put("wifi_state", detailedState.toString(), true);

            return;

        }



        // In any state other than CONNECTED or OBTAINING_IPADDR, wifi_ssid is not written at all.
        if (detailedState != NetworkInfo.DetailedState.CONNECTED && detailedState != NetworkInfo.DetailedState.OBTAINING_IPADDR) {

            return;

        }



        String ssid = wifiInfo.getSSID();



        if (ssid != null) {

            // Strips one leading and one trailing double quote, so an SSID reported as "HomeNet"
            // in quotes becomes HomeNet. An unquoted name passes through unchanged.
            ssid = ssid.replaceAll("(^\")|(\"$)", "");

        }



        put("wifi_ssid", ssid, true);

    }



    /**
     * Builds a JSON array with one object per network that returns capabilities. Each object holds
     * the capability text, the internet and not-VPN flags, and a single transport code. The array
     * is stored under networks after the loop ends.
     */
    @SuppressLint("MissingPermission")

    private void collectNetworks() {

        // Returning below API 21 means the API check below always passes.
        if (sdkInt < 21) {

            put("networks", "unknown", false);

            return;

        }



        if (!hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {

            put("networks", "no_permission", false);

            return;

        }



        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {

            put("networks", "error", false);

            return;

        }



        Integer transportType;

        if (sdkInt >= 21) {

            Network[] networks = connectivityManager.getAllNetworks();

            JSONArray jsonNetworks = new JSONArray();

            for (Network network : networks) {

                JSONObject jsonNetwork = new JSONObject();



                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);

                if (networkCapabilities != null) {

                    try {

                        jsonNetwork.put("network_capabilities_info", networkCapabilities.toString());

                        jsonNetwork.put("network_capabilities_internet", networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET));

                        jsonNetwork.put("network_capabilities_not_vpn", networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN));

                        // The first match in the chain wins, so a network with both cellular and
                        // VPN transports reports cellular. The value stays -1 when none of the
                        // listed transports match, and Wi-Fi Aware is taken only at API 26 and
                        // above.
                        transportType = -1;

                        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {

                            transportType = NetworkCapabilities.TRANSPORT_CELLULAR;

                        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {

                            transportType = NetworkCapabilities.TRANSPORT_WIFI;

                        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {

                            transportType = NetworkCapabilities.TRANSPORT_BLUETOOTH;

                        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {

                            transportType = NetworkCapabilities.TRANSPORT_ETHERNET;

                        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {

                            transportType = NetworkCapabilities.TRANSPORT_VPN;

                        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE) && sdkInt >= 26) {

                            transportType = NetworkCapabilities.TRANSPORT_WIFI_AWARE;

                        }

                        jsonNetwork.put("network_transport_type", transportType);

                        jsonNetworks.put(jsonNetwork);

                    } catch (JSONException e) {

                        // An exception for one network writes error and skips only that network.
                        // The loop then moves to the next network, and the array is still stored
                        // after it.
                        put("networks", "error", false);

                    } catch (NullPointerException e) {

                        put("networks", "error", false);

                    }

                } else {

                    put("networks", "unknown", false);

                }

            }

            put("networks", jsonNetworks, true);

        }

    }



    @Override

    public void collect() {

        // System.getProperty returns null for an unset property, and that null is passed to put as
        // it is.
        put("system_os_architecture", System.getProperty("os.arch"), true);

        put("system_os_name", System.getProperty("os.name"), true);

        put("system_os_version", System.getProperty("os.version"), true);

        put("http_user_agent", System.getProperty("http.agent"), true);

        put("http_proxy_host", System.getProperty("http.proxyHost"), true);

        put("http_proxy_port", System.getProperty("http.proxyPort"), true);

        put("http_proxy_user", System.getProperty("http.proxyUser"), true);

        put("http_proxy_non_proxy_host", System.getProperty("http.nonProxyHosts"), true);



        JSONArray networkInterfaces = new JSONArray();

        try {

            // A null enumeration is stored as null with the true flag rather than as an empty
            // array.
            Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();

            if (networkInterfaceEnumeration != null) {

                while (networkInterfaceEnumeration.hasMoreElements()) {

                    NetworkInterface intf = networkInterfaceEnumeration.nextElement();

                    // Only interfaces that are up are included. isUp can throw SocketException,
                    // which abandons the whole scan and records error.
                    if (intf != null && intf.isUp()) {

                        JSONObject networkInterface = new JSONObject();



                        byte[] mac = intf.getHardwareAddress();

                        String macAddress = "";

                        if (mac != null) {

                            StringBuilder buf = new StringBuilder();

                            // Each byte becomes two uppercase hex digits, with dashes between
                            // bytes. %X formats a Byte as unsigned, so {0x0A, (byte) 0xB1} gives
                            // 0A-B1. An interface with no hardware address gets an empty string.
                            for (int idx = 0; idx < mac.length; idx++)

                                buf.append(String.format("%02X%s", mac[idx], (idx < mac.length - 1) ? "-" : ""));

                            macAddress = buf.toString();

                        }

                        networkInterface.put("network_mac", macAddress);

                        networkInterface.put("network_virtual", intf.isVirtual());



                        JSONArray networkInterfaceInetAddresses = new JSONArray();

                        Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();

                        while (enumIpAddr.hasMoreElements()) {

                            JSONObject inetAddress = new JSONObject();

                            InetAddress inetAddr = enumIpAddr.nextElement();



                            // getHostAddress gives the textual form of the address, whether IPv4
                            // or IPv6.
                            inetAddress.put("network_ip", inetAddr.getHostAddress());

                            inetAddress.put("network_loopback", inetAddr.isLoopbackAddress());



                            networkInterfaceInetAddresses.put(inetAddress);

                        }

                        networkInterface.put("inet_addresses", networkInterfaceInetAddresses);



                        networkInterfaces.put(networkInterface);

                    }

                }

                put("network_interfaces", networkInterfaces, true);

            } else {

                put("network_interfaces", null, true);

            }

        } catch (SocketException e) {

            put("network_interfaces", "error", false);

        } catch (JSONException e) {

            put("network_interfaces", "error", false);

        }



        collectNetworks();



        put("socks_proxy_host", System.getProperty("socksProxyHost"), true);

        put("socks_proxy_port", System.getProperty("socksProxyPort"), true);

        put("socks_proxy_version", System.getProperty("socksProxyVersion"), true);

        put("socks_proxy_user", System.getProperty("java.net.socks.username"), true);



        // Called twice because each call writes a single key: first the state, then the SSID.
        collectWifi(true);



        collectWifi(false);

    }

}

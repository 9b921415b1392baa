// Part of the Cling 1.x stand-in: sends one action invocation as a SOAP request over HTTP and
// reads the outputs or the UPnP error from the answer.
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.ActionArgument;
import org.teleal.cling.model.meta.RemoteService;
import org.teleal.cling.model.types.ErrorCode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

final class SOAPActionInvoker {

    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int READ_TIMEOUT_MS = 15000;

    private SOAPActionInvoker() {
    }

    /** Sets outputs or the failure on the invocation; returns the HTTP status, or null without one. */
    static UpnpResponse invoke(RemoteService service, ActionInvocation invocation) {
        URL url = service.getControlURL();
        if (url == null) {
            invocation.setFailure(new ActionException(ErrorCode.ACTION_FAILED,
                    "Service has no usable control URL"));
            return null;
        }
        String actionName = invocation.getAction().getName();
        String serviceType = service.getServiceType().toString();
        byte[] body = requestBody(serviceType, invocation).getBytes(java.nio.charset.Charset.forName("UTF-8"));
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            conn.setRequestProperty("SOAPACTION", "\"" + serviceType + "#" + actionName + "\"");
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            int code = conn.getResponseCode();
            UpnpResponse response = new UpnpResponse(code, conn.getResponseMessage());
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            byte[] answer = in == null ? new byte[0] : readAll(in);
            readAnswer(code, answer, actionName, invocation);
            return response;
        } catch (IOException e) {
            invocation.setFailure(new ActionException(ErrorCode.ACTION_FAILED,
                    "Connection error or no response received: " + e, e));
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String requestBody(String serviceType, ActionInvocation invocation) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"")
                .append(" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>")
                .append("<u:").append(invocation.getAction().getName())
                .append(" xmlns:u=\"").append(escape(serviceType)).append("\">");
        Map<String, Object> input = invocation.getInputMap();
        for (ActionArgument argument : invocation.getAction().getInputArguments()) {
            Object value = input.get(argument.getName());
            sb.append('<').append(argument.getName()).append('>')
                    .append(escape(toUpnpString(value)))
                    .append("</").append(argument.getName()).append('>');
        }
        sb.append("</u:").append(invocation.getAction().getName()).append("></s:Body></s:Envelope>");
        return sb.toString();
    }

    private static String toUpnpString(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        return value.toString();
    }

    static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static void readAnswer(int code, byte[] answer, String actionName, ActionInvocation invocation) {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(answer));
        } catch (Exception e) {
            invocation.setFailure(new ActionException(ErrorCode.ACTION_FAILED,
                    "Unreadable response (HTTP " + code + "): " + e, e));
            return;
        }
        if (code == HttpURLConnection.HTTP_OK) {
            Element result = firstByLocalName(doc.getDocumentElement(), actionName + "Response");
            if (result == null) {
                invocation.setFailure(new ActionException(ErrorCode.ACTION_FAILED,
                        "Response holds no " + actionName + "Response element"));
                return;
            }
            NodeList children = result.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    // Each output is stored as the element's raw text, a String, whatever the
                    // argument's declared type; Cling instead converts output values through the
                    // argument's datatype.
                    invocation.setOutput(localName(child), child.getTextContent());
                }
            }
            return;
        }
        Element errorCode = firstByLocalName(doc.getDocumentElement(), "errorCode");
        Element description = firstByLocalName(doc.getDocumentElement(), "errorDescription");
        if (errorCode != null) {
            int upnpCode;
            try {
                upnpCode = Integer.parseInt(errorCode.getTextContent().trim());
            } catch (NumberFormatException e) {
                upnpCode = ErrorCode.ACTION_FAILED.getCode();
            }
            invocation.setFailure(new ActionException(upnpCode,
                    description == null ? "UPnP error " + upnpCode : description.getTextContent()));
        } else {
            invocation.setFailure(new ActionException(ErrorCode.ACTION_FAILED,
                    "Device answered HTTP " + code));
        }
    }

    private static String localName(Node node) {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }

    private static Element firstByLocalName(Element root, String name) {
        if (name.equals(localName(root))) {
            return root;
        }
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                Element found = firstByLocalName((Element) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}

// Box stand-in: one web-service call (query string and SOAP body fields) and the SOAP-style XML
// replies the app's XmlPull parsers and Retrofit/SimpleXML envelopes read.
package standin.box;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Soap {

    /** A fault answered with HTTP 500; code is one of the app's WSError.ErrorCode names. */
    public static class Fault extends Exception {
        final String code;

        public Fault(String code) {
            super(code);
            this.code = code;
        }
    }

    /** Raw XML that Soap.fields inserts unescaped. */
    public static class Raw {
        final String xml;

        public Raw(String xml) {
            this.xml = xml;
        }
    }

    public static class Call {
        public final String service;
        public final String method;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final String body;
        public Model.Session session;

        Call(String service, String method, String query, String body) {
            this.service = service;
            this.method = method;
            this.body = body == null ? "" : body;
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                    }
                }
            }
            // leaf elements of a POSTed SOAP body count as parameters too
            Matcher m = Pattern.compile("<(?:\\w+:)?(\\w+)>([^<]*)</(?:\\w+:)?\\1>").matcher(this.body);
            while (m.find()) {
                params.putIfAbsent(m.group(1), unescape(m.group(2)));
            }
            // text fields of a multipart form (picture upload)
            Matcher f = Pattern.compile("Content-Disposition: form-data; name=\"(\\w+)\"\r\n\r\n([^\r]*)\r\n").matcher(this.body);
            while (f.find()) {
                params.putIfAbsent(f.group(1), f.group(2));
            }
        }

        public String p(String name) {
            String v = params.get(name);
            return v == null || v.isEmpty() || v.equals("null") ? null : v;
        }

        public String p(String name, String fallback) {
            String v = p(name);
            return v == null ? fallback : v;
        }

        public int i(String name, int fallback) {
            try {
                return Integer.parseInt(p(name));
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        public String need(String name) throws Fault {
            String v = p(name);
            if (v == null) {
                throw new Fault("INVALID_VALUE");
            }
            return v;
        }

        /** Every value of a repeated body element, e.g. each <target_list> block. */
        public List<String> blocks(String element) {
            List<String> out = new ArrayList<>();
            Matcher m = Pattern.compile("<(?:\\w+:)?" + element + ">(.*?)</(?:\\w+:)?" + element + ">", Pattern.DOTALL).matcher(body);
            while (m.find()) {
                out.add(m.group(1));
            }
            return out;
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            return s;
        }
    }

    public static String tag(String xml, String element) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + element + ">(.*?)</(?:\\w+:)?" + element + ">", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(xml == null ? "" : xml);
        return m.find() ? unescape(m.group(1)) : null;
    }

    public static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    /** name/value pairs as child elements; null values are left out, Raw and nested maps go in as XML. */
    public static String fields(Object... nameValues) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            Object v = nameValues[i + 1];
            if (v == null) {
                continue;
            }
            String name = (String) nameValues[i];
            if (v instanceof Raw) {
                sb.append('<').append(name).append('>').append(((Raw) v).xml).append("</").append(name).append('>');
            } else if (v instanceof List) {
                for (Object each : (List<?>) v) {
                    sb.append('<').append(name).append('>').append(each instanceof Raw ? ((Raw) each).xml : esc(String.valueOf(each))).append("</").append(name).append('>');
                }
            } else {
                sb.append('<').append(name).append('>').append(esc(String.valueOf(v))).append("</").append(name).append('>');
            }
        }
        return sb.toString();
    }

    public static Raw raw(String xml) {
        return new Raw(xml);
    }

    /** One <return> element holding child fields. */
    public static String obj(Object... nameValues) {
        return "<return>" + fields(nameValues) + "</return>";
    }

    /** One <return> element holding text; null gives an empty <return/>. */
    public static String ret(Object value) {
        return value == null ? "<return/>" : "<return>" + esc(String.valueOf(value)) + "</return>";
    }

    static String envelope(String service, String method, String content) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<ns2:" + method + "Response xmlns:ns2=\"http://" + service + ".ws.standin/\">" + content
                + "</ns2:" + method + "Response></soap:Body></soap:Envelope>";
    }

    static String fault(String service, String code) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                + "<faultcode>soap:Server</faultcode><faultstring>" + code + "</faultstring>"
                + "<detail><ns1:WSException xmlns:ns1=\"http://" + service + ".ws.standin/\"><errorCode>" + code
                + "</errorCode></ns1:WSException></detail></soap:Fault></soap:Body></soap:Envelope>";
    }

    /** Value of the first <value> in an action descriptor such as <Args><Arg><name>v</name><value>50</value></Arg></Args>. */
    public static String argValue(String descriptor) {
        return arg(descriptor, null);
    }

    /**
     * Value of the named argument (the first one for null) of an action descriptor or data, in
     * either form the app writes: <args><arg><name>n</name><value>v</value></arg></args>, or
     * <Args><Arg name="n" value="v"/></Args> with the value URL-encoded.
     */
    public static String arg(String descriptor, String name) {
        if (descriptor == null) {
            return null;
        }
        String d = descriptor.contains("&lt;") ? unescape(descriptor) : descriptor;
        Matcher m = Pattern.compile("<arg>(.*?)</arg>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(d);
        while (m.find()) {
            if (name == null || name.equals(tag(m.group(1), "name"))) {
                return tag(m.group(1), "value");
            }
        }
        Matcher a = Pattern.compile("<Arg name=\"([^\"]*)\" value=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(d);
        while (a.find()) {
            if (name == null || name.equals(a.group(1))) {
                return decode(unescape(a.group(2)));
            }
        }
        return name == null ? tag(d, "value") : null;
    }

    public static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }
}

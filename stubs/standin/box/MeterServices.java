// Box stand-in: the energy meter's real-time page (TelleTorXxd, consumption part): its energy
// types and charts, instantaneous values with their lowest and highest, counters (since install
// and since the user's reset), hourly to yearly histograms and the split by use, all computed
// from the meter's hourly use profile in box.sql. A reset of the electricity total also zeroes the
// meter's consumption state, which is pushed.
package standin.box;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Month;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.box.Soap.fields;
import static standin.box.Soap.obj;
import static standin.box.Soap.raw;
import static standin.box.Soap.ret;

class MeterServices {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String[] CHART_TYPES = {"hour", "day", "week", "month", "year"};

    static void register(BoxStandIn box) {
        Model m = box.model;

        box.on("TelleTorXxd/GetRTPageDescriptor", c -> {
            String device = meter(m, c);
            Set<String> types = new LinkedHashSet<>();
            for (Map<String, String> r : m.t.where("BoxMeter", "DeviceKey", device)) {
                types.add(r.get("Type"));
            }
            List<String> instants = new ArrayList<>();
            for (Map<String, String> r : m.t.where("BoxMeterInstant", "DeviceKey", device)) {
                instants.add(r.get("InstantType"));
            }
            return "<return>" + fields("chart_types", java.util.Arrays.asList(CHART_TYPES), "types", new ArrayList<>(types),
                    "instant_types", instants) + "</return>";
        });
        box.on("TelleTorXxd/GetDeviceInstantane", c -> {
            Map<String, String> r = instant(m, meter(m, c), c.need("instant_type"));
            return obj("maxScale", r.get("MaxScale"), "maxValue", r.get("MaxValue"), "minScale", r.get("MinScale"),
                    "minValue", r.get("MinValue"), "value", r.get("Value"));
        });
        box.on("TelleTorXxd/ResetInstantValue", c -> {
            // the lowest and highest start again from the present value
            Map<String, String> r = instant(m, meter(m, c), c.need("type"));
            r.put("MinValue", r.get("Value"));
            r.put("MaxValue", r.get("Value"));
            return ret(true);
        });
        box.on("TelleTorXxd/GetTotalDataValue", c -> {
            String device = meter(m, c);
            Map<String, String> row = row(m, device, c.need("type"), c.p("category", "total"));
            LocalDateTime now = LocalDateTime.now();
            LocalDateTime installed = LocalDateTime.parse(row.get("Installed"), DATE);
            LocalDateTime reset = LocalDateTime.parse(row.get("ResetDate"), DATE);
            return obj("date", date(installed.toLocalDate()), "date_reset", date(reset.toLocalDate()),
                    "value", round(use(m, row, installed, now)), "value_reset", round(use(m, row, reset, now)));
        });
        box.on("TelleTorXxd/ResetTotalValue", c -> {
            String device = meter(m, c);
            String type = c.need("type");
            String category = c.p("category", "total");
            row(m, device, type, category).put("ResetDate", LocalDateTime.now().format(DATE));
            if (type.equals("elec") && category.equals("total")) {
                m.setState(device, "CLSID-STATE-DEVICE-CONSO", "0", "0");
            }
            return ret(true);
        });
        box.on("TelleTorXxd/GetHistValue", c -> {
            String device = meter(m, c);
            Map<String, String> row = row(m, device, c.need("type"), c.p("category", "total"));
            String chart = c.need("chart_type");
            LocalDate d = askedDate(c);
            StringBuilder values = new StringBuilder();
            LocalDateTime start = chartStart(chart, d);
            while (start != null) {
                LocalDateTime next = nextSlot(chart, start);
                values.append(fields("values", round(use(m, row, start, next))));
                start = next.isBefore(chartEnd(chart, d)) ? next : null;
            }
            return "<return>" + fields("date", date(d)) + values + "</return>";
        });
        box.on("TelleTorXxd/GetPieChartValue", c -> {
            String device = meter(m, c);
            String type = c.need("type");
            String chart = c.need("chart_type");
            LocalDate d = askedDate(c);
            StringBuilder out = new StringBuilder(fields("date", date(d)));
            // the pie covers the same chart's histogram bar that holds the date (its month, its year), the whole day for the hours
            LocalDateTime from = chartStart(chart, d);
            while (!nextSlot(chart, from).isAfter(d.atStartOfDay())) {
                from = nextSlot(chart, from);
            }
            LocalDateTime to = chart.equals("hour") ? chartEnd(chart, d) : nextSlot(chart, from);
            for (Map<String, String> row : m.t.where("BoxMeter", "DeviceKey", device, "Type", type)) {
                if (row.get("HourlyBase") != null) {
                    out.append(fields(row.get("Category"), round(use(m, row, from, to))));
                }
            }
            return "<return>" + out + "</return>";
        });
    }

    static String meter(Model m, Soap.Call c) throws Soap.Fault {
        String key = c.need("device_key");
        if (m.t.where("BoxMeter", "DeviceKey", key).isEmpty()) {
            throw new Soap.Fault("DEVICE_DOESNT_EXIST");
        }
        return key;
    }

    static Map<String, String> row(Model m, String device, String type, String category) throws Soap.Fault {
        Map<String, String> row = m.t.first("BoxMeter", "DeviceKey", device, "Type", type, "Category", category);
        if (row == null) {
            throw new Soap.Fault("INVALID_VALUE");
        }
        return row;
    }

    /** An instantaneous value's row, its Value refreshed from the meter's state and its lowest and highest updated. */
    static Map<String, String> instant(Model m, String device, String type) throws Soap.Fault {
        Map<String, String> r = m.t.first("BoxMeterInstant", "DeviceKey", device, "InstantType", type);
        if (r == null) {
            throw new Soap.Fault("INVALID_VALUE");
        }
        double v = Double.parseDouble(m.value(device, r.get("StateClsid"), "0")) * Double.parseDouble(r.get("Factor"));
        v = Math.round(v * 100) / 100.0;
        r.put("Value", String.valueOf(v));
        r.put("MinValue", String.valueOf(Math.min(v, Double.parseDouble(r.get("MinValue")))));
        r.put("MaxValue", String.valueOf(Math.max(v, Double.parseDouble(r.get("MaxValue")))));
        return r;
    }

    /** The use between two times (Wh or dm3): hour by hour, only between installation and now; a total row sums its type. */
    static double use(Model m, Map<String, String> row, LocalDateTime from, LocalDateTime to) {
        if (row.get("HourlyBase") == null) {
            double sum = 0;
            for (Map<String, String> r : m.t.where("BoxMeter", "DeviceKey", row.get("DeviceKey"), "Type", row.get("Type"))) {
                if (r.get("HourlyBase") != null) {
                    sum += use(m, r, from, to);
                }
            }
            return sum;
        }
        LocalDateTime installed = LocalDateTime.parse(row.get("Installed"), DATE);
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime start = from.isBefore(installed) ? installed : from;
        LocalDateTime end = to.isAfter(now) ? now : to;
        double base = Double.parseDouble(row.get("HourlyBase"));
        double swing = Double.parseDouble(row.get("Swing"));
        double sum = 0;
        for (LocalDateTime h = start; h.isBefore(end); h = h.plusHours(1)) {
            double part = Math.min(1, java.time.Duration.between(h, end).toMinutes() / 60.0);
            double season = 1 + 0.3 * Math.cos(2 * Math.PI * (h.getDayOfYear() - 15) / 365.0);
            sum += part * season * (base + swing * Math.sin(2 * Math.PI * (h.getHour() - 6) / 24.0));
        }
        return sum;
    }

    /** The first slot of a histogram: the day's hours, the month's days, the week's days, the year's months, or years from 2000. */
    static LocalDateTime chartStart(String chart, LocalDate d) {
        switch (chart) {
            case "day":
                return d.withDayOfMonth(1).atStartOfDay();
            case "week":
                return d.with(DayOfWeek.MONDAY).atStartOfDay();
            case "month":
                return d.withDayOfYear(1).atStartOfDay();
            case "year":
                return LocalDate.of(2000, 1, 1).atStartOfDay();
            default:
                return d.atStartOfDay();
        }
    }

    static LocalDateTime chartEnd(String chart, LocalDate d) {
        switch (chart) {
            case "day":
                return d.withDayOfMonth(1).plusMonths(1).atStartOfDay();
            case "week":
                return d.with(DayOfWeek.MONDAY).plusWeeks(1).atStartOfDay();
            case "month":
                return d.withDayOfYear(1).plusYears(1).atStartOfDay();
            case "year":
                return LocalDate.now().withDayOfYear(1).plusYears(1).atStartOfDay();
            default:
                return d.plusDays(1).atStartOfDay();
        }
    }

    static LocalDateTime nextSlot(String chart, LocalDateTime t) {
        switch (chart) {
            case "day":
            case "week":
                return t.plusDays(1);
            case "month":
                return t.plusMonths(1);
            case "year":
                return t.plusYears(1);
            default:
                return t.plusHours(1);
        }
    }

    /** The posted date (dayInMonth, month name, year), else today. */
    static LocalDate askedDate(Soap.Call c) {
        String xml = Soap.tag(c.body, "date");
        if (xml == null || Soap.tag(xml, "year") == null) {
            return LocalDate.now(ZoneId.systemDefault());
        }
        return LocalDate.of(Integer.parseInt(Soap.tag(xml, "year")), Month.valueOf(Soap.tag(xml, "month")),
                Integer.parseInt(Soap.tag(xml, "dayInMonth")));
    }

    static Soap.Raw date(LocalDate d) {
        return raw(fields("dayInMonth", d.getDayOfMonth(), "month", d.getMonth().name(), "year", d.getYear()));
    }

    static double round(double v) {
        return Math.round(v * 10) / 10.0;
    }
}

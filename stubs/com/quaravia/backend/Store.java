/*
 * Back-end stand-in, not part of the app: the driver back-end's state and rules. It holds one
 * in-memory copy of stubs/backend-seed.json, changed only by the calls below, and computes every
 * answer from that state and the request. Answers are maps shaped as the app's model classes read
 * them; a refused call throws Store.Refused, which the server turns into the error envelope.
 */
package com.quaravia.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

final class Store {

    /** A call the back-end refuses: flag 101 for an unknown token, else 400/404/409 with a text. */
    static final class Refused extends RuntimeException {
        final int flag;

        Refused(int flag, String text) {
            super(text);
            this.flag = flag;
        }
    }

    /** A file part of a multipart request. */
    static final class Upload {
        final String fileName;
        final byte[] bytes;

        Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    // Seed shapes; field names are the seed's keys.
    static final class Fare { double base, per_km, per_minute, tax_percent, driver_share_percent, avg_speed_kmh, road_factor; }
    static final class Place { String name; double lat, lng; }
    static final class DocType { int document_type_id; String document_type_name; int has_expiry; }
    static final class CustomField { int custom_field_id, optional_field, sequence_number, days_ago; String field_name, field_descriptor, placeholder_text; }
    static final class Alert { int flag, redirection_state; String subject, message, icon_url, redirect_url, image_url; }
    static final class Customer { int user_id, ratings; String user_name, user_mobile, user_image; double rating; }
    static final class Vehicle { String vehicle_id, vehicle_type_image, car_name, make, color, vehicle_registration_number; int is_active, year; }
    static final class Doc { int doc_id, document_type_id, is_verified, days_ago; Integer expiry_days; String document_name, document_url, expiry_date, date_added, date_verified; }
    static final class Payment { int id, driver_id, account_type, billing_type, is_verified, days_ago; String account_number, iban, nuban, account_holder_name, bic_swift, company_name, address, registration_number, added_at, sort_code, bvn, uk_national_insurance; }
    static final class SeedTrip { int d, c, f, t, min; String at, fb, cp; Double rr; Integer gave; }
    static final class Driver {
        int driver_id, ride_request_timeout, is_available, destination_status, missed_requests, cancelled_rides;
        String driver_name, driver_mobile, password, driver_email, driver_image, referral_code, filter_location_address;
        double lat, lng, filter_location_latitude, filter_location_longitude;
        List<Vehicle> vehicles = new ArrayList<>();
        List<Doc> documents = new ArrayList<>();
        Payment payment_info;
        Map<String, String> custom_values = new HashMap<>();
        List<SeedTrip> trips = new ArrayList<>();
    }
    static final class Seed {
        int region_id;
        Fare fare;
        Map<String, String> images;
        List<Place> places;
        List<DocType> document_types;
        List<CustomField> custom_fields;
        List<Alert> alerts;
        List<Customer> customers;
        List<Driver> drivers;
    }

    /** One trip from request to its end. status is the app's DriverScreenMode ordinal. */
    static final class Trip {
        int session, driver, user, status, countdown, estDistance, estSeconds, distance;
        /** The id of the vehicle the trip is made in, answered as its car_type. */
        int carType;
        /** Null while the trip is live; else "rated", "driver" or "customer" (cancelled) or "missed". */
        String closed;
        double pLat, pLng, dLat, dLng, sLat, sLng;
        String pickup, drop, carName, feedback = "", compliments = "";
        long requested, accepted, arrived, started, dropped, seconds;
        Double riderRating;
        Integer gave;
        double fare, distanceFare, timeFare, tax, total, payDriver;
    }

    /** An OTP waiting for verify_otp: for the forgot-password flow, or for a new mobile number. */
    static final class Otp { int driver; boolean forgot; String code; long until; }
    /** A reset or edit-session token. */
    static final class Grant { int driver; long until; }

    static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final long MINUTE = 60_000L;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Supplier<Reader> seedSource;
    final File uploads;

    private Seed seed;
    private final List<Trip> trips = new ArrayList<>();
    private final Map<String, Integer> accessTokens = new HashMap<>();
    private final Map<String, Grant> resetTokens = new HashMap<>();
    private final Map<String, Grant> sessionTokens = new HashMap<>();
    private final Map<String, Otp> otps = new HashMap<>();
    private final Map<Integer, Map<String, Object>> lastLocations = new HashMap<>();

    Store(Supplier<Reader> seedSource) throws IOException {
        this.seedSource = seedSource;
        uploads = Files.createTempDirectory("backend-uploads").toFile();
        reset();
    }

    /** Drops every change, token, code and upload, and loads the seed again. */
    synchronized void reset() throws IOException {
        try (Reader in = seedSource.get()) {
            seed = gson.fromJson(in, Seed.class);
        }
        trips.clear();
        accessTokens.clear();
        resetTokens.clear();
        sessionTokens.clear();
        otps.clear();
        lastLocations.clear();
        File[] old = uploads.listFiles();
        for (File f : old == null ? new File[0] : old) {
            f.delete();
        }
        for (Map.Entry<String, String> image : seed.images.entrySet()) {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(Color.decode(image.getValue()));
            g.fillRect(0, 0, 96, 96);
            ImageIO.write(img, "png", new File(uploads, image.getKey()));
        }
        long now = System.currentTimeMillis();
        for (Driver d : seed.drivers) {
            for (Doc doc : d.documents) {
                doc.date_added = UTC.format(Instant.ofEpochMilli(now - doc.days_ago * 1440 * MINUTE));
                doc.date_verified = doc.is_verified == 1 ? doc.date_added : null;
                doc.expiry_date = doc.expiry_days == null ? null : UTC.format(Instant.ofEpochMilli(now + doc.expiry_days * 1440 * MINUTE));
            }
            if (d.payment_info != null) {
                d.payment_info.driver_id = d.driver_id;
                d.payment_info.added_at = UTC.format(Instant.ofEpochMilli(now - d.payment_info.days_ago * 1440 * MINUTE));
            }
            seedTrips(d);
        }
        // Session ids grow with time.
        trips.sort(Comparator.comparingLong((Trip t) -> t.requested));
        for (int i = 0; i < trips.size(); i++) {
            trips.get(i).session = 1001 + i;
        }
        System.out.println("STATE LOADED: " + seed.drivers.size() + " drivers, " + trips.size() + " trips");
    }

    /**
     * Spreads the seeded trips over the current and last weeks: days ago 0..13 are scaled to the
     * days since last week's Monday, and a trip that would end in the future moves to earlier today.
     */
    private void seedTrips(Driver d) {
        ZoneId zone = ZoneId.systemDefault();
        ZonedDateTime now = ZonedDateTime.now(zone);
        LocalDate lastMonday = now.toLocalDate().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).minusWeeks(1);
        long span = ChronoUnit.DAYS.between(lastMonday, now.toLocalDate());
        int moved = 0;
        for (SeedTrip s : d.trips) {
            ZonedDateTime start = now.toLocalDate().minusDays(Math.round(s.d * span / 13.0)).atTime(LocalTime.parse(s.at)).atZone(zone);
            if (start.plusMinutes(s.min).isAfter(now)) {
                start = now.minusMinutes(s.min + 30 + 60L * moved++);
            }
            Place from = seed.places.get(s.f), to = seed.places.get(s.t);
            Trip t = newTrip(d, customer(s.c), from.lat, from.lng, from.name, to.lat, to.lng, to.name, start.toInstant().toEpochMilli() - 8 * MINUTE);
            t.accepted = t.requested + 20_000;
            t.arrived = t.accepted + 5 * MINUTE;
            t.started = start.toInstant().toEpochMilli();
            t.dropped = t.started + s.min * MINUTE;
            t.sLat = from.lat;
            t.sLng = from.lng;
            t.distance = distance(from.lat, from.lng, to.lat, to.lng);
            t.seconds = s.min * 60L;
            price(t);
            t.status = 4;
            t.closed = "rated";
            t.riderRating = s.rr;
            t.feedback = s.fb == null ? "" : s.fb;
            t.compliments = s.cp == null ? "" : s.cp;
            t.gave = s.gave;
        }
        d.trips = new ArrayList<>();
    }

    private Trip newTrip(Driver d, Customer c, double pLat, double pLng, String pickup, double dLat, double dLng, String drop, long requested) {
        Trip t = new Trip();
        t.session = trips.stream().mapToInt(x -> x.session).max().orElse(1000) + 1;
        t.driver = d.driver_id;
        t.user = c.user_id;
        t.pLat = pLat;
        t.pLng = pLng;
        t.pickup = pickup;
        t.dLat = dLat;
        t.dLng = dLng;
        t.drop = drop;
        t.carName = carName(activeVehicle(d));
        t.carType = activeVehicle(d) == null ? 0 : Integer.parseInt(activeVehicle(d).vehicle_id);
        t.requested = requested;
        t.countdown = d.ride_request_timeout;
        t.estDistance = distance(pLat, pLng, dLat, dLng);
        t.estSeconds = (int) Math.round(t.estDistance / (seed.fare.avg_speed_kmh / 3.6));
        trips.add(t);
        return t;
    }

    // ---------------------------------------------------------------------------------------
    // REST: /driver/<name>

    synchronized Map<String, Object> driverCall(String name, Map<String, String> p, Upload file) {
        switch (name) {
            case "mobile_login": {
                Driver d = byMobile(p.get("driver_mobile"));
                if (d == null || !d.password.equals(p.get("password"))) {
                    throw new Refused(400, "The mobile number or password is not correct.");
                }
                String token = token();
                accessTokens.put(token, d.driver_id);
                position(d, p.get("latitude"), p.get("longitude"));
                return login(d, token, "Signed in.");
            }
            case "access_token_login": {
                Driver d = auth(p);
                position(d, p.get("latitude"), p.get("longitude"));
                return login(d, p.get("access_token"), "Welcome back.");
            }
            case "change_vehicle": {
                Driver d = auth(p);
                if (currentTrip(d) != null) {
                    throw new Refused(409, "Finish the current trip before changing the vehicle.");
                }
                Vehicle chosen = d.vehicles.stream().filter(v -> v.vehicle_id.equals(p.get("vehicle_id"))).findFirst()
                        .orElseThrow(() -> new Refused(404, "This vehicle is not registered to you."));
                for (Vehicle v : d.vehicles) {
                    v.is_active = v == chosen ? 1 : 0;
                }
                return login(d, p.get("access_token"), "You now drive the " + chosen.make + " " + chosen.car_name + ".");
            }
            case "change_availability": {
                Driver d = auth(p);
                int flag = num(p, "availability_flag", -1);
                if (flag != 0 && flag != 1) {
                    throw new Refused(400, "availability_flag must be 0 or 1.");
                }
                d.is_available = flag;
                position(d, p.get("latitude"), p.get("longitude"));
                return map("flag", 801, "message", flag == 1 ? "You are online." : "You are offline.", "error", null,
                        "data", map("availability", flag));
            }
            case "accept_a_request": {
                Driver d = auth(p);
                Trip t = trip(d, p);
                expire(t);
                move(t, 0, "accepted");
                position(d, p.get("accept_latitude"), p.get("accept_longitude"));
                t.status = 1;
                t.accepted = System.currentTimeMillis();
                return ok("Trip accepted.", "data", tripData(t));
            }
            case "driver_arrived": {
                Driver d = auth(p);
                Trip t = trip(d, p);
                move(t, 1, "marked arrived");
                position(d, p.get("arrival_latitude"), p.get("arrival_longitude"));
                t.status = 2;
                t.arrived = System.currentTimeMillis();
                return ok("The customer was told you have arrived.");
            }
            case "start_ride": {
                Trip t = trip(auth(p), p);
                move(t, 2, "started");
                t.status = 3;
                t.started = System.currentTimeMillis();
                double lat = dbl(p, "pickup_latitude"), lng = dbl(p, "pickup_longitude");
                t.sLat = lat == 0 && lng == 0 ? t.pLat : lat;
                t.sLng = lat == 0 && lng == 0 ? t.pLng : lng;
                return ok("Trip started.");
            }
            case "end_ride": {
                Trip t = trip(auth(p), p);
                move(t, 3, "ended");
                double lat = dbl(p, "drop_latitude"), lng = dbl(p, "drop_longitude");
                if (lat == 0 && lng == 0) {
                    lat = t.dLat;
                    lng = t.dLng;
                }
                t.status = 4;
                t.dropped = System.currentTimeMillis();
                t.distance = distance(t.sLat, t.sLng, lat, lng);
                t.seconds = Math.max(1, (t.dropped - t.started) / 1000);
                price(t);
                return ok("Trip ended.", "data", tripData(t));
            }
            case "cancel_the_ride": {
                Driver d = auth(p);
                Trip t = trip(d, p);
                if (t.closed != null || (t.status != 1 && t.status != 2)) {
                    throw new Refused(409, "Only an accepted trip can be cancelled before it starts (trip " + t.session + " is " + state(t) + ").");
                }
                t.closed = "driver";
                d.cancelled_rides++;
                return ok("Trip cancelled.");
            }
            case "call_user": {
                Trip t = trip(auth(p), p);
                if (t.closed != null || t.status < 1 || t.status > 3) {
                    throw new Refused(409, "The customer can only be called during a trip (trip " + t.session + " is " + state(t) + ").");
                }
                Customer c = customer(t.user);
                System.out.println("CALL for trip " + t.session + ": connecting the driver to " + c.user_name + " at " + c.user_mobile);
                return ok("Calling " + c.user_name + ".");
            }
            case "rate_the_customer": {
                Trip t = trip(auth(p), p);
                int given = num(p, "given_rating", 0);
                if (t.closed != null || t.status != 4) {
                    throw new Refused(409, "Only an ended trip can be rated (trip " + t.session + " is " + state(t) + ").");
                }
                if (given < 1 || given > 5) {
                    throw new Refused(400, "Give the customer 1 to 5 stars.");
                }
                Customer c = customer(t.user);
                c.rating = (c.rating * c.ratings + given) / (c.ratings + 1);
                c.ratings++;
                t.gave = given;
                t.closed = "rated";
                return ok("Thank you for rating " + c.user_name + ".", "data", tripData(t));
            }
            case "logout": {
                Driver d = auth(p);
                accessTokens.remove(p.get("access_token"));
                d.is_available = 0;
                return ok("Signed out.");
            }
            case "ride_history": {
                List<Trip> ended = ended(auth(p));
                int offset = Math.max(0, num(p, "offset", 0)), limit = Math.max(1, num(p, "limit", 10));
                List<Object> page = new ArrayList<>();
                for (int i = offset; i < ended.size() && ("1".equals(p.get("all")) || i < offset + limit); i++) {
                    page.add(history(ended.get(i)));
                }
                return ok(page.size() + " of " + ended.size() + " trips.",
                        "total_length", ended.size(), "ride_history", page);
            }
            case "ride_detail": {
                Trip t = trip(auth(p), p);
                return ok("Trip " + t.session + ".", "data", history(t));
            }
            case "weekly_earnings":
                return earnings(auth(p), num(p, "week_no", 0));
            case "ratings_data":
                return ratings(auth(p), Math.max(0, num(p, "offset", 0)), Math.max(1, num(p, "limit", 10)), num(p, "requestType", 0));
            case "get_driver_docs": {
                Driver d = auth(p);
                List<Object> docs = new ArrayList<>();
                for (Doc doc : d.documents) {
                    docs.add(map("doc_id", doc.doc_id, "document_name", doc.document_name, "driver_id", d.driver_id,
                            "document_type_id", doc.document_type_id, "expiry_date", doc.expiry_date, "document_url", doc.document_url,
                            "is_verified", doc.is_verified, "is_valid", doc.expiry_date == null || instant(doc.expiry_date) > System.currentTimeMillis() ? 1 : 0,
                            "date_added", doc.date_added, "date_verified", doc.date_verified));
                }
                return ok(docs.size() + " documents.",
                        "data", map("driver_docs", docs, "document_types", seed.document_types));
            }
            case "upload_driver_doc":
                return uploadDoc(auth(p), p, file);
            case "session_route_capture": {
                Driver d = auth(p);
                Map<String, String> q = new HashMap<>(p);
                q.put("session_id", p.get("session_token"));
                Trip t = trip(d, q);
                return ok("Route image saved.", "document_url", "{base}/uploads/" + save("route-" + t.session, file));
            }
            case "alerts_list":
                auth(p);
                return ok(seed.alerts.size() + " alerts.", "alerts", seed.alerts);
            case "get_session_token": {
                Driver d = auth(p);
                if (!d.password.equals(p.get("old_password"))) {
                    throw new Refused(400, "The password is not correct.");
                }
                String token = grant(sessionTokens, d);
                return ok("You can edit your profile now.", "data", map("session_token", token));
            }
            case "change_password": {
                Driver d = editSession(p);
                d.password = newPassword(p.get("new_password"));
                return ok("Your password was changed. Please sign in again.");
            }
            case "change_email": {
                Driver d = editSession(p);
                String email = p.get("driver_email") == null ? "" : p.get("driver_email").trim();
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    throw new Refused(400, "Enter a valid e-mail address.");
                }
                Driver other = byEmail(email);
                if (other != null && other != d) {
                    throw new Refused(409, "Another driver uses this e-mail address.");
                }
                d.driver_email = email;
                return ok("Your e-mail address is now " + email + ".");
            }
            case "change_number": {
                Driver d = editSession(p);
                String mobile = p.get("driver_mobile") == null ? "" : p.get("driver_mobile");
                if (!mobile.matches("\\+\\d{1,4}-\\d{5,14}")) {
                    throw new Refused(400, "Enter the number with its country code.");
                }
                if (byMobile(mobile) != null) {
                    throw new Refused(409, byMobile(mobile) == d ? "This is already your number." : "Another driver uses this number.");
                }
                sendOtp(mobile, d, false);
                return ok("A code was sent to " + mobile + ".");
            }
            case "resend_otp": {
                String mobile = p.get("driver_mobile");
                Otp otp = otps.get(mobile);
                if (otp == null) {
                    throw new Refused(404, "No code was asked for " + mobile + ".");
                }
                sendOtp(mobile, driver(otp.driver), otp.forgot);
                return ok("A new code was sent to " + mobile + ".", "data", map("driver_mobile", mobile));
            }
            case "mobile_forgot_password": {
                Driver d = byMobile(p.get("driver_mobile"));
                if (d == null) {
                    throw new Refused(404, "No driver account uses this mobile number.");
                }
                sendOtp(d.driver_mobile, d, true);
                return ok("A code was sent to " + d.driver_mobile + ".",
                        "data", map("driver_mobile", d.driver_mobile));
            }
            case "email_forgot_password": {
                Driver d = byEmail(p.get("driver_email"));
                if (d == null) {
                    throw new Refused(404, "No driver account uses this e-mail address.");
                }
                System.out.println("MAIL to " + d.driver_email + ": password reset instructions for " + d.driver_name);
                return ok("We have sent password reset instructions to " + d.driver_email + ".");
            }
            case "verify_otp":
                return verifyOtp(p.get("driver_mobile"), p.get("otp"), num(p, "forgot_password", 0) == 1);
            case "reset_password": {
                String token = p.get("access_token");
                Grant reset = valid(resetTokens, token);
                Driver d = reset != null ? driver(reset.driver) : auth(p);
                String old = p.get("old_password") == null ? "" : p.get("old_password");
                if (reset == null && old.isEmpty()) {
                    throw new Refused(400, "Enter your old password.");
                }
                if (!old.isEmpty() && !old.equals(d.password)) {
                    throw new Refused(400, "The old password is not correct.");
                }
                d.password = newPassword(p.get("new_password"));
                resetTokens.remove(token);
                return ok("Your password was reset. Please sign in with the new one.");
            }
            case "set_destination_filter": {
                Driver d = auth(p);
                if ("1".equals(p.get("status"))) {
                    double lat = dbl(p, "latitude"), lng = dbl(p, "longitude");
                    if ((lat == 0 && lng == 0) || p.get("address") == null) {
                        throw new Refused(400, "Choose a destination first.");
                    }
                    d.destination_status = 1;
                    d.filter_location_latitude = lat;
                    d.filter_location_longitude = lng;
                    d.filter_location_address = p.get("address");
                } else if ("0".equals(p.get("status"))) {
                    d.destination_status = 0;
                    d.filter_location_latitude = 0;
                    d.filter_location_longitude = 0;
                    d.filter_location_address = null;
                } else {
                    throw new Refused(400, "status must be 0 or 1.");
                }
                return ok(d.destination_status == 1 ? "Trips towards " + d.filter_location_address + " come first."
                        : "Destination filter off.", "data", map("status", d.destination_status));
            }
            case "get_payment_info": {
                Driver d = auth(p);
                List<Object> info = new ArrayList<>();
                if (d.payment_info != null) {
                    JsonObject o = gson.toJsonTree(d.payment_info).getAsJsonObject();
                    o.remove("days_ago");
                    info.add(o);
                }
                List<Object> fields = new ArrayList<>();
                for (CustomField f : seed.custom_fields) {
                    JsonObject o = gson.toJsonTree(f).getAsJsonObject();
                    o.remove("days_ago");
                    o.addProperty("date_added", UTC.format(Instant.now().minus(f.days_ago, ChronoUnit.DAYS)));
                    o.addProperty("region_id", seed.region_id);
                    o.addProperty("is_deleted", 0);
                    String value = d.custom_values.get(f.field_name);
                    o.addProperty("field_value", value == null ? "" : value);
                    fields.add(o);
                }
                return ok("Payment details.", "data", map("paymentInfo", info, "customFields", fields));
            }
            case "edit_payment_info":
                return editPayment(auth(p), p.get("id"), p.get("data"));
            default:
                return null;
        }
    }

    private Map<String, Object> login(Driver d, String token, String message) {
        Vehicle v = activeVehicle(d);
        Map<String, Object> profile = map("driver_id", d.driver_id, "access_token", token, "driver_name", d.driver_name,
                "driver_image", d.driver_image, "driver_mobile", d.driver_mobile, "driver_email", d.driver_email,
                "car_name", carName(v), "car_no", v == null ? null : v.vehicle_registration_number,
                "referral_code", d.referral_code, "is_available", d.is_available, "ride_request_timeout", d.ride_request_timeout,
                "destination_status", d.destination_status, "filter_location_latitude", d.filter_location_latitude,
                "filter_location_longitude", d.filter_location_longitude, "filter_location_address", d.filter_location_address);
        Trip t = currentTrip(d);
        return ok(message,
                "data", map("driver_data", profile, "trip_data", t == null ? null : tripData(t), "vehicles", d.vehicles));
    }

    private Map<String, Object> verifyOtp(String mobile, String code, boolean forgot) {
        Otp otp = otps.get(mobile);
        if (otp == null || otp.forgot != forgot) {
            throw new Refused(404, "No code was asked for " + mobile + ".");
        }
        if (otp.until < System.currentTimeMillis()) {
            throw new Refused(400, "The code has expired. Ask for a new one.");
        }
        if (!otp.code.equals(code)) {
            throw new Refused(400, "The code is not correct.");
        }
        otps.remove(mobile);
        Driver d = driver(otp.driver);
        if (forgot) {
            return ok("Code confirmed. Choose a new password.",
                    "data", map("access_token", grant(resetTokens, d), "driver_mobile", mobile));
        }
        if (byMobile(mobile) != null) {
            throw new Refused(409, "Another driver uses this number.");
        }
        d.driver_mobile = mobile;
        return ok("Your mobile number is now " + mobile + ".",
                "data", map("access_token", null, "driver_mobile", mobile));
    }

    private Map<String, Object> uploadDoc(Driver d, Map<String, String> p, Upload file) {
        if (p.get("driver_id") != null && num(p, "driver_id", 0) != d.driver_id) {
            throw new Refused(400, "This document is for another driver.");
        }
        int typeId = num(p, "document_type_id", 0);
        DocType type = seed.document_types.stream().filter(x -> x.document_type_id == typeId).findFirst()
                .orElseThrow(() -> new Refused(404, "Unknown document type."));
        // A type without an expiry keeps none, whatever date the app sends with it.
        String expiry = type.has_expiry == 0 || p.get("expiry_date") == null || p.get("expiry_date").isEmpty() ? null : p.get("expiry_date");
        if (type.has_expiry == 1 && expiry == null) {
            throw new Refused(400, "A " + type.document_type_name + " needs an expiry date.");
        }
        if (expiry != null && instant(expiry) < System.currentTimeMillis()) {
            throw new Refused(400, "The expiry date has already passed.");
        }
        String name = save("doc-" + d.driver_id + "-" + type.document_type_id, file);
        Doc doc = d.documents.stream().filter(x -> x.document_type_id == typeId).findFirst().orElse(null);
        if (doc == null) {
            doc = new Doc();
            doc.doc_id = seed.drivers.stream().flatMap(x -> x.documents.stream()).mapToInt(x -> x.doc_id).max().orElse(0) + 1;
            doc.document_type_id = type.document_type_id;
            doc.document_name = type.document_type_name;
            d.documents.add(doc);
        }
        doc.document_url = "{base}/uploads/" + name;
        doc.expiry_date = expiry;
        doc.is_verified = 0;
        doc.date_added = UTC.format(Instant.now());
        doc.date_verified = null;
        return ok(type.document_type_name + " uploaded. It will be checked soon.",
                "document_url", doc.document_url);
    }

    private Map<String, Object> editPayment(Driver d, String id, String data) {
        if (!String.valueOf(d.driver_id).equals(id)) {
            throw new Refused(400, "These payment details belong to another driver.");
        }
        JsonObject o;
        try {
            o = new JsonParser().parse(data).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Refused(400, "The payment details are not readable.");
        }
        Payment pay = d.payment_info == null ? new Payment() : d.payment_info;
        String holder = text(o, "account_holder_name", pay.account_holder_name);
        if (holder == null || holder.trim().isEmpty()) {
            throw new Refused(400, "Enter the account holder's name.");
        }
        Map<String, String> values = new HashMap<>(d.custom_values);
        for (CustomField f : seed.custom_fields) {
            values.put(f.field_name, text(o, f.field_name, values.get(f.field_name)));
            if (f.optional_field == 0 && (values.get(f.field_name) == null || values.get(f.field_name).trim().isEmpty())) {
                throw new Refused(400, "Enter the " + f.field_descriptor.toLowerCase() + ".");
            }
        }
        pay.account_holder_name = holder;
        pay.account_type = o.has("account_type") ? o.get("account_type").getAsInt() : pay.account_type;
        pay.billing_type = o.has("billing_type") ? o.get("billing_type").getAsInt() : pay.billing_type;
        pay.sort_code = text(o, "sort_code", pay.sort_code);
        pay.company_name = text(o, "company_name", pay.company_name);
        pay.registration_number = text(o, "registration_number", pay.registration_number);
        pay.address = text(o, "address", pay.address);
        pay.is_verified = 0;
        if (d.payment_info == null) {
            pay.id = seed.drivers.stream().filter(x -> x.payment_info != null).mapToInt(x -> x.payment_info.id).max().orElse(0) + 1;
            pay.driver_id = d.driver_id;
            pay.added_at = UTC.format(Instant.now());
            d.payment_info = pay;
        }
        d.custom_values = values;
        return map("flag", 811, "message", "Your bank details were saved.", "error", null);
    }

    private Map<String, Object> earnings(Driver d, int weekNo) {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate monday = LocalDate.now(zone).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).plusWeeks(weekNo);
        List<Trip> ended = ended(d);
        List<Object> days = new ArrayList<>();
        double weekPay = 0, weekRating = 0;
        int rated = 0;
        for (int i = 0; i < 7; i++) {
            long from = monday.plusDays(i).atStartOfDay(zone).toInstant().toEpochMilli();
            long to = monday.plusDays(i + 1).atStartOfDay(zone).toInstant().toEpochMilli();
            List<Object> dayTrips = new ArrayList<>();
            double pay = 0, ratingSum = 0;
            long time = 0, dist = 0;
            int dayRated = 0;
            for (int k = ended.size() - 1; k >= 0; k--) {
                Trip t = ended.get(k);
                if (t.dropped >= from && t.dropped < to) {
                    dayTrips.add(history(t));
                    pay += t.payDriver;
                    time += t.seconds * 1000;
                    dist += t.distance;
                    if (t.riderRating != null) {
                        ratingSum += t.riderRating;
                        dayRated++;
                    }
                }
            }
            weekPay += pay;
            weekRating += ratingSum;
            rated += dayRated;
            days.add(map("date", UTC.format(Instant.ofEpochMilli(from)), "weekday", monday.plusDays(i).getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH),
                    "total_ride_count", dayTrips.size(), "total_ride_time", time, "pay_to_driver", r2(pay),
                    "total_ride_distance", dist, "today_rating", dayRated == 0 ? 0 : r2(ratingSum / dayRated), "trips", dayTrips));
        }
        return ok("Week of " + monday + ".",
                "data", map("overall_earning_data", map("pay_to_driver", r2(weekPay), "rating", rated == 0 ? 0 : r2(weekRating / rated)),
                        "last_ride", ended.isEmpty() ? null : history(ended.get(0)), "earnings", days));
    }

    private Map<String, Object> ratings(Driver d, int offset, int limit, int type) {
        List<Map<String, Object>> feedback = new ArrayList<>(), compliments = new ArrayList<>();
        double sum = 0;
        int rated = 0;
        for (Trip t : ended(d)) {
            if (t.riderRating == null) {
                continue;
            }
            sum += t.riderRating;
            rated++;
            Map<String, Object> r = map("feedback", t.feedback, "rating", t.riderRating, "date", UTC.format(Instant.ofEpochMilli(t.dropped)),
                    "compliments", t.compliments);
            if (!t.feedback.isEmpty()) {
                feedback.add(r);
            }
            if (!t.compliments.isEmpty()) {
                compliments.add(r);
            }
        }
        int requests = d.missed_requests + d.cancelled_rides, accepted = d.cancelled_rides;
        for (Trip t : trips) {
            if (t.driver == d.driver_id && !"driver".equals(t.closed)) {
                requests++;
                accepted += t.accepted > 0 ? 1 : 0;
            }
        }
        return ok("Ratings.", "data", map(
                "ratings", map("average_rating", rated == 0 ? 0 : r2(sum / rated), "total_requests", requests,
                        "cancelled_rides", d.cancelled_rides, "total_accepted", accepted, "referral_code", d.referral_code),
                "feedbackCount", feedback.size(), "complimentsCount", compliments.size(),
                "feedback", type == 1 ? new ArrayList<>() : page(feedback, offset, limit),
                "compliments", type == 2 ? new ArrayList<>() : page(compliments, offset, limit)));
    }

    private Map<String, Object> tripData(Trip t) {
        Customer c = customer(t.user);
        long left = t.countdown - (System.currentTimeMillis() - t.requested) / 1000;
        return map("trip_status", t.status, "session_id", t.session, "pickup_latitude", t.pLat, "pickup_longitude", t.pLng,
                "drop_latitude", t.dLat, "drop_longitude", t.dLng, "pickup_location_address", t.pickup, "drop_address", t.drop,
                "car_name", t.carName, "user_info", map("user_id", c.user_id, "user_name", c.user_name),
                "payment", t.status < 4 ? null : map("ride_time", t.seconds, "ride_distance", t.distance, "is_free_ride", 0,
                        "fare_calculated", t.fare, "discount", 0, "total_with_tax", t.total, "pay_to_driver", t.payDriver, "is_payment_successful", 1),
                "user_rating", r2(c.rating), "driver_rating", averageRating(t.driver),
                "estimated_ride_distance", t.estDistance, "estimated_ride_time", String.valueOf(t.estSeconds),
                "countdown_time", t.status == 0 ? Math.max(0, left) : 0);
    }

    private Map<String, Object> history(Trip t) {
        Customer c = customer(t.user);
        boolean ended = t.status == 4;
        return map("session_id", t.session, "user_id", t.user, "driver_id", t.driver, "region_id", seed.region_id,
                "is_arrived", t.arrived > 0 ? 1 : 0, "ride_time", t.seconds, "ride_distance", t.distance, "ride_status", t.status,
                "accept_time", time(t.accepted), "start_time", time(t.started), "drop_time", time(t.dropped), "payment_date", time(t.dropped),
                "manual_destination_latitude", t.dLat, "manual_destination_longitude", t.dLng, "manual_destination_address", t.drop,
                "pickup_latitude", t.pLat, "pickup_longitude", t.pLng, "pickup_location_address", t.pickup, "drop_address", t.drop,
                "is_accepted", t.accepted > 0 ? 1 : 0, "user_rating", t.gave,
                "path_string", t.pLat + "," + t.pLng + "%7C" + t.dLat + "," + t.dLng,
                "is_payment_successful", ended ? 1 : 0, "is_free_ride", 0, "discount", 0,
                "fare_fixed", seed.fare.base, "fare_per_min", seed.fare.per_minute, "fare_per_km", seed.fare.per_km, "fare_factor", 1,
                "fare_calculated", ended ? t.fare : null, "distance_fare", ended ? t.distanceFare : null, "time_fare", ended ? t.timeFare : null,
                "total_with_tax", ended ? t.total : null, "sales_tax", ended ? t.tax : null, "pay_to_driver", ended ? t.payDriver : null,
                "user_name", c.user_name, "user_image", c.user_image, "user_profile_rating", (int) Math.round(c.rating),
                "user_mobile", c.user_mobile, "car_name", t.carName, "car_type", t.carType,
                // The stand-in's fares have no cancellation fee and no car fund levy.
                "cancellation_time", 0, "cancellation_fee", 0, "black_car_fund", 0.0);
    }

    // ---------------------------------------------------------------------------------------
    // The stand-in's own dispatcher (/stub/...): what a customer app would cause.

    /** A new request to the driver; answers the push data map (flag 105) the phone would get. */
    synchronized Map<String, Object> rideRequest(Map<String, String> p) {
        Driver d = stubDriver(p);
        Trip busy = currentTrip(d);
        if (busy != null) {
            throw new Refused(409, d.driver_name + " is busy with trip " + busy.session + " (" + state(busy) + ").");
        }
        for (Trip t : trips) {
            if (t.driver == d.driver_id && t.closed == null && t.status == 0) {
                t.closed = "missed";
            }
        }
        Place near = seed.places.get(0);
        for (Place x : seed.places) {
            near = distance(d.lat, d.lng, x.lat, x.lng) < distance(d.lat, d.lng, near.lat, near.lng) ? x : near;
        }
        long count = trips.stream().filter(x -> x.driver == d.driver_id).count();
        Place to = seed.places.get((int) ((seed.places.indexOf(near) + 1 + count) % seed.places.size()));
        to = to == near ? seed.places.get((seed.places.indexOf(near) + 1) % seed.places.size()) : to;
        Customer c = p.containsKey("customer_id") ? customer(num(p, "customer_id", 0)) : seed.customers.get((int) (count % seed.customers.size()));
        double pLat = p.containsKey("pickup_latitude") ? dbl(p, "pickup_latitude") : near.lat;
        double pLng = p.containsKey("pickup_longitude") ? dbl(p, "pickup_longitude") : near.lng;
        double dLat = p.containsKey("drop_latitude") ? dbl(p, "drop_latitude") : to.lat;
        double dLng = p.containsKey("drop_longitude") ? dbl(p, "drop_longitude") : to.lng;
        Trip t = newTrip(d, c, pLat, pLng, address(p.get("pickup_address"), p.containsKey("pickup_latitude") ? null : near, pLat, pLng),
                dLat, dLng, address(p.get("drop_address"), p.containsKey("drop_latitude") ? null : to, dLat, dLng), System.currentTimeMillis());
        return push(d, 105, "New trip request from " + c.user_name + ".", gson.toJson(tripData(t)));
    }

    /** What the stand-in knows of a driver now: position, online flag, trip and destination filter. */
    synchronized Map<String, Object> driverState(Map<String, String> p) {
        Driver d = stubDriver(p);
        Trip t = live(d);
        return ok("Driver " + d.driver_id + ".", "data", map("driver_id", d.driver_id, "latitude", d.lat,
                "longitude", d.lng, "is_available", d.is_available, "session_id", t == null ? null : t.session,
                "trip_status", t == null ? null : t.status, "destination_status", d.destination_status,
                "filter_location_address", d.filter_location_address));
    }

    /** The customer cancels the driver's pending or accepted trip (flag 109). */
    synchronized Map<String, Object> customerCancel(Map<String, String> p) {
        Driver d = stubDriver(p);
        Trip t = live(d);
        if (t == null || t.status > 2) {
            throw new Refused(409, t == null ? d.driver_name + " has no trip to cancel." : "Trip " + t.session + " has already started.");
        }
        t.closed = "customer";
        return push(d, 109, customer(t.user).user_name + " cancelled the trip.", "");
    }

    /** The customer changes the drop-off of the driver's current trip (flag 200). */
    synchronized Map<String, Object> dropUpdate(Map<String, String> p) {
        Driver d = stubDriver(p);
        Trip t = live(d);
        if (t == null || t.status < 1 || t.status > 3) {
            throw new Refused(409, d.driver_name + " has no accepted trip.");
        }
        if (!p.containsKey("drop_latitude") || !p.containsKey("drop_longitude")) {
            throw new Refused(400, "Give drop_latitude and drop_longitude.");
        }
        t.dLat = dbl(p, "drop_latitude");
        t.dLng = dbl(p, "drop_longitude");
        t.drop = address(p.get("drop_address"), null, t.dLat, t.dLng);
        return push(d, 200, customer(t.user).user_name + " changed the drop-off to " + t.drop + ".", gson.toJson(tripData(t)));
    }

    synchronized Map<String, Object> lastLocation(int session) {
        Map<String, Object> location = lastLocations.get(session);
        if (location == null) {
            throw new Refused(404, "No location was sent for trip " + session + ".");
        }
        return ok("Last location of trip " + session + ".", "data", location);
    }

    /** The driver id of a socket "auth" token, or -1. */
    synchronized int socketAuth(Object token) {
        Integer id = accessTokens.get(String.valueOf(token));
        return id == null ? -1 : id;
    }

    /** Keeps a socket "locationUpdate" as the last location of the driver's trip. */
    synchronized Map<String, Object> socketLocation(int driverId, Map<?, ?> msg) {
        Driver d = driver(driverId);
        Trip t = live(d);
        int session = msg.get("session_id") instanceof Number ? ((Number) msg.get("session_id")).intValue() : -1;
        if (t == null || t.session != session || t.status < 1) {
            throw new Refused(409, "Trip " + session + " is not your current trip.");
        }
        Map<String, Object> location = new LinkedHashMap<>();
        location.put("session_id", session);
        location.put("driver_id", driverId);
        for (String k : new String[]{"latitude", "longitude", "bearing", "altitude", "speed", "device_token"}) {
            location.put(k, msg.get(k));
        }
        location.put("time", UTC.format(Instant.now()));
        lastLocations.put(session, location);
        if (msg.get("latitude") instanceof Number && msg.get("longitude") instanceof Number) {
            d.lat = ((Number) msg.get("latitude")).doubleValue();
            d.lng = ((Number) msg.get("longitude")).doubleValue();
        }
        return ok("Location saved.", "session_id", session);
    }

    /** The sign-up page's form: a new driver with one vehicle, who can then sign in. */
    synchronized Driver signup(Map<String, String> p) {
        for (String k : new String[]{"name", "dial_code", "mobile", "email", "password", "make", "model", "color", "year", "registration"}) {
            if (p.get(k) == null || p.get(k).trim().isEmpty()) {
                throw new Refused(400, "Please fill in every field.");
            }
        }
        String mobile = p.get("dial_code").trim() + "-" + p.get("mobile").trim();
        if (!mobile.matches("\\+\\d{1,4}-\\d{5,14}")) {
            throw new Refused(400, "Enter the dial code (e.g. +254) and the number in digits.");
        }
        if (byMobile(mobile) != null || byEmail(p.get("email").trim()) != null) {
            throw new Refused(409, "A driver with this mobile number or e-mail address already exists.");
        }
        Driver d = new Driver();
        d.driver_id = seed.drivers.stream().mapToInt(x -> x.driver_id).max().orElse(0) + 1;
        d.driver_name = p.get("name").trim();
        d.driver_mobile = mobile;
        d.driver_email = p.get("email").trim();
        d.password = newPassword(p.get("password"));
        d.referral_code = d.driver_name.split(" ")[0].toUpperCase() + d.driver_id;
        d.ride_request_timeout = 30;
        d.lat = seed.drivers.get(0).lat;
        d.lng = seed.drivers.get(0).lng;
        Vehicle v = new Vehicle();
        v.vehicle_id = String.valueOf(d.driver_id * 100 + 1);
        v.is_active = 1;
        v.vehicle_type_image = "{base}/uploads/car-economy.png";
        v.make = p.get("make").trim();
        v.car_name = p.get("model").trim();
        v.color = p.get("color").trim();
        v.vehicle_registration_number = p.get("registration").trim().toUpperCase();
        v.year = num(p, "year", 0);
        d.vehicles.add(v);
        seed.drivers.add(d);
        return d;
    }

    // ---------------------------------------------------------------------------------------
    // Helpers

    private Map<String, Object> push(Driver d, int flag, String message, String data) {
        Map<String, Object> m = map("flag", String.valueOf(flag), "message", message, "data", data);
        System.out.println("PUSH to driver " + d.driver_id + ": " + gson.toJson(m));
        return m;
    }

    private Driver auth(Map<String, String> p) {
        Integer id = accessTokens.get(p.get("access_token"));
        if (id == null) {
            throw new Refused(101, "Your session has expired. Please sign in again.");
        }
        return driver(id);
    }

    private Driver editSession(Map<String, String> p) {
        Driver d = auth(p);
        Grant g = valid(sessionTokens, p.get("session_token"));
        if (g == null || g.driver != d.driver_id) {
            throw new Refused(400, "Enter your password again to edit your profile.");
        }
        return d;
    }

    private Driver stubDriver(Map<String, String> p) {
        Driver d = p.containsKey("access_token") ? auth(p) : driver(num(p, "driver_id", 0));
        if (d == null) {
            throw new Refused(404, "Give a signed-in driver's access_token or a driver_id.");
        }
        return d;
    }

    private Trip trip(Driver d, Map<String, String> p) {
        int session = num(p, "session_id", 0);
        Trip t = trips.stream().filter(x -> x.session == session && x.driver == d.driver_id).findFirst()
                .orElseThrow(() -> new Refused(404, "You have no trip " + session + "."));
        if (p.get("customer_id") != null && num(p, "customer_id", 0) != t.user) {
            throw new Refused(400, "Trip " + session + " is for another customer.");
        }
        return t;
    }

    /** Refuses a move out of order: the trip must be live and in the given state. */
    private void move(Trip t, int from, String action) {
        if (t.closed != null || t.status != from) {
            throw new Refused(409, "Trip " + t.session + " cannot be " + action + ": it is " + state(t) + ".");
        }
    }

    private void expire(Trip t) {
        if (t.closed == null && t.status == 0 && System.currentTimeMillis() > t.requested + t.countdown * 1000L) {
            t.closed = "missed";
        }
    }

    private String state(Trip t) {
        if (t.closed != null) {
            return t.closed.equals("rated") ? "finished" : t.closed.equals("missed") ? "expired" : "cancelled by the " + t.closed;
        }
        return new String[]{"waiting for an answer", "accepted", "at the pickup", "started", "ended"}[t.status];
    }

    /** The driver's trip in progress (accepted .. ended but not yet rated), or null. */
    private Trip currentTrip(Driver d) {
        Trip t = live(d);
        return t != null && t.status >= 1 ? t : null;
    }

    /** The driver's live trip, including a pending request that has not run out. */
    private Trip live(Driver d) {
        for (Trip t : trips) {
            if (t.driver == d.driver_id) {
                expire(t);
                if (t.closed == null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Ended trips of the driver, newest first. */
    private List<Trip> ended(Driver d) {
        return trips.stream().filter(t -> t.driver == d.driver_id && t.status == 4)
                .sorted(Comparator.comparingLong((Trip t) -> -t.started)).collect(Collectors.toList());
    }

    private double averageRating(int driverId) {
        return r2(trips.stream().filter(t -> t.driver == driverId && t.riderRating != null).mapToDouble(t -> t.riderRating).average().orElse(0));
    }

    private void price(Trip t) {
        Fare f = seed.fare;
        t.distanceFare = r2(f.per_km * t.distance / 1000.0);
        t.timeFare = r2(f.per_minute * t.seconds / 60.0);
        t.fare = r2(f.base + t.distanceFare + t.timeFare);
        t.tax = r2(t.fare * f.tax_percent / 100);
        t.total = r2(t.fare + t.tax);
        t.payDriver = r2(t.fare * f.driver_share_percent / 100);
    }

    private void sendOtp(String mobile, Driver d, boolean forgot) {
        Otp old = otps.get(mobile);
        Otp otp = new Otp();
        do {
            otp.code = String.format("%04d", random.nextInt(10000));
        } while (old != null && old.code.equals(otp.code));
        otp.driver = d.driver_id;
        otp.forgot = forgot;
        otp.until = System.currentTimeMillis() + 10 * MINUTE;
        otps.put(mobile, otp);
        System.out.println("OTP for " + mobile + ": " + otp.code);
    }

    private String grant(Map<String, Grant> grants, Driver d) {
        Grant g = new Grant();
        g.driver = d.driver_id;
        g.until = System.currentTimeMillis() + 15 * MINUTE;
        String token = token();
        grants.put(token, g);
        return token;
    }

    private static Grant valid(Map<String, Grant> grants, String token) {
        Grant g = token == null ? null : grants.get(token);
        return g != null && g.until > System.currentTimeMillis() ? g : null;
    }

    private String newPassword(String password) {
        if (password == null || password.trim().length() < 6) {
            throw new Refused(400, "The new password needs at least 6 characters.");
        }
        return password.trim();
    }

    private String save(String prefix, Upload file) {
        if (file == null || file.bytes.length == 0) {
            throw new Refused(400, "No file was sent.");
        }
        String ext = file.fileName != null && file.fileName.matches(".*\\.[A-Za-z0-9]{1,5}") ? file.fileName.substring(file.fileName.lastIndexOf('.')) : ".jpg";
        String name = prefix + "-" + System.currentTimeMillis() + ext.toLowerCase();
        try {
            Files.write(new File(uploads, name).toPath(), file.bytes);
        } catch (IOException e) {
            throw new Refused(500, "The file could not be stored.");
        }
        return name;
    }

    private void position(Driver d, String lat, String lng) {
        try {
            double la = Double.parseDouble(lat), lo = Double.parseDouble(lng);
            if (la != 0 || lo != 0) {
                d.lat = la;
                d.lng = lo;
            }
        } catch (RuntimeException ignored) {
            // No fix sent: the last known position stays.
        }
    }

    private String address(String given, Place place, double lat, double lng) {
        return given != null ? given : place != null ? place.name : String.format(Locale.ROOT, "%.5f, %.5f", lat, lng);
    }

    /** Road distance in metres: the great-circle distance times the seed's road factor. */
    private int distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * seed.fare.road_factor);
    }

    private Driver driver(int id) {
        return seed.drivers.stream().filter(d -> d.driver_id == id).findFirst().orElse(null);
    }

    private Driver byMobile(String mobile) {
        return seed.drivers.stream().filter(d -> d.driver_mobile.equals(mobile)).findFirst().orElse(null);
    }

    private Driver byEmail(String email) {
        return seed.drivers.stream().filter(d -> d.driver_email.equalsIgnoreCase(email == null ? "" : email.trim())).findFirst().orElse(null);
    }

    private Customer customer(int id) {
        return seed.customers.stream().filter(c -> c.user_id == id).findFirst()
                .orElseThrow(() -> new Refused(404, "Unknown customer " + id + "."));
    }

    private static Vehicle activeVehicle(Driver d) {
        return d.vehicles.stream().filter(v -> v.is_active == 1).findFirst().orElse(null);
    }

    private static String carName(Vehicle v) {
        return v == null ? null : v.make + " " + v.car_name;
    }

    private String token() {
        return String.format("%016x%016x", random.nextLong(), random.nextLong());
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> list, int offset, int limit) {
        return new ArrayList<>(list.subList(Math.min(offset, list.size()), Math.min(offset + limit, list.size())));
    }

    private static String text(JsonObject o, String key, String otherwise) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? otherwise : e.getAsString();
    }

    private static String time(long millis) {
        return millis == 0 ? null : UTC.format(Instant.ofEpochMilli(millis));
    }

    private static long instant(String utc) {
        try {
            return Instant.from(UTC.parse(utc)).toEpochMilli();
        } catch (RuntimeException e) {
            throw new Refused(400, "Dates are written like 2030-01-31T00:00:00.000Z.");
        }
    }

    static int num(Map<String, String> p, String key, int otherwise) {
        String v = p.get(key);
        try {
            return v == null || v.isEmpty() ? otherwise : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new Refused(400, key + " must be a whole number.");
        }
    }

    private static double dbl(Map<String, String> p, String key) {
        try {
            return p.get(key) == null ? 0 : Double.parseDouble(p.get(key).trim());
        } catch (NumberFormatException e) {
            throw new Refused(400, key + " must be a number.");
        }
    }

    private static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** The success envelope (flag 100, error null) with more keys and values, if any. */
    static Map<String, Object> ok(String message, Object... more) {
        Map<String, Object> m = map("flag", 100, "message", message, "error", null);
        m.putAll(map(more));
        return m;
    }

    /** The error envelope of a refused call. */
    static Map<String, Object> refusal(Refused r) {
        return map("flag", r.flag, "message", r.getMessage(), "error", r.getMessage());
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }
}

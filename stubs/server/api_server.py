#!/usr/bin/env python3
"""Stand-in for the app's backend (the .../userapi/ calls of network/WithinEarthApi.kt) and for the
outside web APIs it calls (currency rates, weather, prayer times, map directions), for local runs
and tests. Run the app with -Dapi.host=http://127.0.0.1:PORT and every request comes here.

    python3 api_server.py --port 8089 [--data data.json] [--record calls.jsonl]

Every answer is computed from the data file and the request. Dates in the data are day offsets
from today in the city's time offset, so the trip is always current. Tokens issued by login live
in memory; booking requests, ratings and coupons are kept in memory (and appended to --record).
"""
import argparse
import hashlib
import json
import math
import os
import re
import secrets
import threading
from datetime import datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

PAGE_SIZE = 10
SPEED_KMH = 30  # assumed driving speed for directions


class ApiError(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status, self.message = status, message


def envelope(data, message="", success=True):
    return {"success": "true" if success else "false", "message": message, "data": data}


def localize(i18n, lang, extra=None):
    """The chosen language's fields, and the translation list with that language first."""
    langs = sorted(i18n, key=lambda code: (code != lang, code != "en"))
    entries = [dict(i18n[code], **(extra or {})) for code in langs]
    return entries[0], entries


def deal_data(**fields):
    """A DealData with every non-null String key present, so the app never reads a null."""
    base = {key: "" for key in ("id", "hotel_id", "name", "lat", "lng", "expire_at", "title", "discount",
                                "description", "image", "open_time", "close_time", "speciality_title",
                                "speciality_description", "phone", "notes", "average_cost", "cmf_no")}
    base.update(open_weekday=0, close_weekday=0, duration=0)
    base.update(fields)
    return base


def parse_offset(offset):
    sign = -1 if offset.startswith("-") else 1
    hours, minutes = offset.lstrip("+-").split(":")
    return timedelta(minutes=sign * (int(hours) * 60 + int(minutes)))


def haversine_m(a, b):
    lat1, lng1, lat2, lng2 = map(math.radians, (a[0], a[1], b[0], b[1]))
    h = math.sin((lat2 - lat1) / 2) ** 2 + math.cos(lat1) * math.cos(lat2) * math.sin((lng2 - lng1) / 2) ** 2
    return 2 * 6371000 * math.asin(math.sqrt(h))


def encode_polyline(points):
    """Google's encoded polyline format (1e-5 degrees, zig-zag deltas in 5-bit chunks)."""
    out, prev = [], (0, 0)
    for lat, lng in points:
        cur = (round(lat * 1e5), round(lng * 1e5))
        for delta in (cur[0] - prev[0], cur[1] - prev[1]):
            value = ~(delta << 1) if delta < 0 else delta << 1
            while value >= 0x20:
                out.append(chr((0x20 | (value & 0x1F)) + 63))
                value >>= 5
            out.append(chr(value + 63))
        prev = cur
    return "".join(out)


def duration_text(seconds):
    minutes = max(1, round(seconds / 60))
    hours, minutes = divmod(minutes, 60)
    parts = ([f"{hours} hour{'s' if hours > 1 else ''}"] if hours else []) + \
            ([f"{minutes} min{'s' if minutes > 1 else ''}"] if minutes else [])
    return " ".join(parts)


class Backend:
    def __init__(self, data, record_path=None):
        self.data = data
        self.record_path = record_path
        self.tokens = {}     # api_token -> file number
        self.recorded = []   # booking requests, ratings and coupons, in order
        self.lock = threading.Lock()

    # ---------- time ----------
    def now(self, city):
        return datetime.now(timezone.utc).replace(tzinfo=None) + parse_offset(self.data["cities"][city]["offset"])

    def today(self, city, days=0):
        return (self.now(city) + timedelta(days=days)).strftime("%Y-%m-%d")

    def start_of(self, svc):
        """A service's local start: day offset and time, or "soon" minutes after the next quarter hour."""
        now = self.now(svc["city"]).replace(second=0, microsecond=0)
        if "soon" in svc:
            return now + timedelta(minutes=15 - now.minute % 15 + svc["soon"])
        hour, minute = map(int, svc["time"].split(":"))
        return (now + timedelta(days=svc["day"])).replace(hour=hour, minute=minute)

    def day_offset(self, svc):
        return (self.start_of(svc).date() - self.now(svc["city"]).date()).days

    # ---------- session ----------
    def traveller(self, p):
        file_number = self.tokens.get(p.get("api_token", ""))
        if file_number is None:
            raise ApiError(401, "Your session has expired. Please log in again.")
        if "file_number" in p and p["file_number"].strip().upper() != file_number:
            raise ApiError(401, "This session belongs to another file number. Please log in again.")
        return file_number, self.data["travellers"][file_number]

    def record(self, kind, entry):
        entry = dict(entry, kind=kind, at=datetime.now(timezone.utc).isoformat(timespec="seconds"))
        with self.lock:
            self.recorded.append(entry)
            if self.record_path:
                with open(self.record_path, "a", encoding="utf-8") as f:
                    f.write(json.dumps(entry, ensure_ascii=False) + "\n")
        return len(self.recorded)

    # ---------- lookups ----------
    def trip_cities(self, t):
        cities = {t["city"]} | {s["city"] for s in t["services"]}
        return cities | {self.data["hotels"][h["hotel"]]["city"] for h in t["hotels"]}

    def service(self, t, service_id):
        for svc in t["services"]:
            if str(svc["id"]) == str(service_id).strip():
                return svc
        raise ApiError(404, "This service was not found in your booking.")

    def vendor(self, vendor_id):
        return next(v for v in self.data["vendors"] if v["id"] == vendor_id)

    def person(self, kind, person_id):
        return dict(self.data[kind][person_id], id=person_id)

    # ---------- models ----------
    def vendor_json(self, v, lang, with_deals=False):
        chosen, translation = localize(v["i18n"], lang)
        out = deal_data(id=v["id"], lat=str(v["lat"]), lng=str(v["lng"]), image=v["image"], phone=v["phone"],
                        open_weekday=v["open_weekday"], close_weekday=v["close_weekday"], open_time=v["open_time"],
                        close_time=v["close_time"], average_cost=v["average_cost"], translation=translation, **chosen)
        if with_deals:
            out["deals"] = [self.deal_json(d, lang) for d in self.data["deals"] if d["vendor"] == v["id"]]
        return out

    def deal_json(self, d, lang):
        v = self.vendor(d["vendor"])
        chosen, translation = localize(d["i18n"], lang)
        return deal_data(id=d["id"], lat=str(v["lat"]), lng=str(v["lng"]), image=d["image"],
                         expire_at=self.today(v["city"], d["expires_in_days"]), vendor=self.vendor_json(v, lang),
                         translation=translation, **chosen)

    def hotel_deal_json(self, booking, d, lang):
        h = self.data["hotels"][booking["hotel"]]
        hotel_chosen, hotel_translation = localize(h["i18n"], lang)
        chosen, translation = localize(d["i18n"], lang)
        hotel = deal_data(id=str(h["id"]), name=hotel_chosen["name"], translation=hotel_translation)
        return deal_data(id=d["id"], hotel_id=str(h["id"]), hotel=hotel, lat=str(h["lat"]), lng=str(h["lng"]),
                         image=d["image"], expire_at=self.today(h["city"], d["expires_in_days"]),
                         cmf_no=booking["cmf_no"], translation=translation, **chosen)

    def activity_json(self, a, lang):
        chosen, translation = localize(a["i18n"], lang)
        pricing = [{"id": p["id"], "today_activity_id": a["id"], "vehicle_id": int(p["vehicle"]),
                    "vehicle": {"id": int(p["vehicle"]), "name": self.data["vehicles"][p["vehicle"]]},
                    "price": p["price"], "currency_id": 1, "currency": {"symbol": p["currency"]},
                    "min_pax": p["min_pax"], "max_pax": p["max_pax"], "is_sharing": p.get("is_sharing", 0)}
                   for p in a["pricing"]]
        return deal_data(id=str(a["id"]), image=a["image"], duration=a["duration"], pricing=pricing,
                         translation=translation, **chosen)

    def activities(self, cities, day, lang):
        """Activities offered on the given day offset in the given cities."""
        return [self.activity_json(a, lang) for a in self.data["activities"] if a["city"] in cities and day in a["days"]]

    def recommended(self, t, lang):
        cities = self.trip_cities(t)
        return [self.vendor_json(v, lang, with_deals=True) for v in self.data["vendors"] if v["city"] in cities]

    def current_hotel(self, t):
        """The booking whose stay covers today, else the next one."""
        bookings = sorted(t["hotels"], key=lambda b: b["day"])
        return next((b for b in bookings if b["day"] <= 0 < b["day"] + b["nights"]),
                    next((b for b in bookings if b["day"] > 0), None))

    def service_offset(self, svc):
        """The city's offset, or None (sent as null) where the city's services list none."""
        city = self.data["cities"][svc["city"]]
        return None if city.get("offset_unlisted") else city["offset"]

    def upcoming_json(self, svc, lang):
        city = self.data["cities"][svc["city"]]
        start = self.start_of(svc)
        return {"id": svc["id"], "pickup_location_name": svc["pickup"]["location"],
                "dropoff_location_name": svc["dropoff"]["location"], "ground_service_date": start.strftime("%Y-%m-%d"),
                "estimate_time": svc["duration"], "pickup_time": start.strftime("%I:%M %p"),
                "city_name": city["name"].get(lang, city["name"]["en"]),
                "country_name": city["country"], "ground_service_type": svc["type"],
                "ground_service_name": svc["name"].get(lang, svc["name"]["en"]), "time_offset": self.service_offset(svc),
                "trackEnabled": start - self.now(svc["city"]) <= timedelta(hours=2),
                "pickup_lat": svc["pickup"]["lat"], "pickup_lng": svc["pickup"]["lng"],
                "driver_id": int(svc.get("driver", 0)), "pickup_zone_name": svc["pickup"]["zone"],
                "dropoff_zone_name": svc["dropoff"]["zone"]}

    def itinerary_service_json(self, svc):
        start = self.start_of(svc)
        return {"id": svc["id"], "pickup_lat": svc["pickup"]["lat"], "pickup_lng": svc["pickup"]["lng"],
                "ground_service_type": svc["type"], "ground_service_name": svc["name"]["en"],
                "ground_service_name_ar": svc["name"].get("ar", ""), "pickup_zone_name": svc["pickup"]["zone"],
                "dropoff_zone_name": svc["dropoff"]["zone"], "pickup_time": start.strftime("%I:%M %p"),
                "estimate_time": svc["duration"], "ground_service_date": start.strftime("%Y-%m-%d"),
                "time_offset": self.service_offset(svc)}

    def driver_json(self, kind, person_id):
        p = self.person(kind, person_id)
        return {k: p[k] for k in ("id", "first_name", "last_name", "image", "contact_number")}

    def home_json(self, file_number, t, lang):
        city = self.data["cities"][t["city"]]
        agent = self.data["agents"][t["agent"]]
        services = sorted(t["services"], key=self.start_of)
        now = {key: self.now(key) for key in self.data["cities"]}
        upcoming = [s for s in services if self.start_of(s) + timedelta(minutes=s["duration"]) > now[s["city"]]]
        booking = self.current_hotel(t)
        hotel_deals = [self.hotel_deal_json(booking, d, lang)
                       for d in self.data["hotels"][booking["hotel"]]["deals"]] if booking else []
        return {"agent_name": agent["name"], "support_number": agent["support_number"], "logo": agent["logo"],
                "email": agent["email"], "facebook": agent["facebook"], "instagram": agent["instagram"],
                "twitter": agent["twitter"], "snapchat": agent["snapchat"], "contact_no": agent["contact_no"],
                "first_service_date": self.start_of(services[0]).strftime("%Y-%m-%d %I:%M %p") if services else "",
                "recommended_places": self.recommended(t, lang)[:PAGE_SIZE],
                "today_activity_suggestion": self.activities({t["city"]}, 0, lang)[:PAGE_SIZE],
                "hotel_deals": hotel_deals,
                "upcomming_service": [self.upcoming_json(s, lang) for s in upcoming],
                "city_image": city["image"], "city_name": city["name"].get(lang, city["name"]["en"]),
                "city_name_api": city["api_name"], "country_name": city["country"],
                "time": now[t["city"]].strftime("%I:%M %p"), "time_offset": city["offset"]}

    # ---------- backend endpoints (/userapi/...) ----------
    def login(self, p):
        file_number = p.get("file_number", "").strip().upper()
        if not file_number:
            raise ApiError(422, "Please enter your file number.")
        t = self.data["travellers"].get(file_number)
        if t is None:
            raise ApiError(404, f"No booking was found for file number {file_number}.")
        token = secrets.token_hex(24)
        with self.lock:
            self.tokens[token] = file_number
        return envelope({"api_token": token, "file_number": file_number, "is_package": t["is_package"],
                         "title": t["title"], "first_name": t["first_name"], "last_name": t["last_name"],
                         "contact_no": t["contact_no"], "home": self.home_json(file_number, t, "en")},
                        f"Welcome, {t['first_name']}.")

    def home(self, p, lang):
        file_number, t = self.traveller(p)
        return envelope(self.home_json(file_number, t, lang))

    def logout(self, p, lang):
        """Ends the session: the token is refused from now on."""
        self.traveller(p)
        with self.lock:
            del self.tokens[p["api_token"]]
        return envelope(None, "You have been logged out.")

    def itinerary(self, p, lang):
        file_number, t = self.traveller(p)
        hotels = []
        for b in sorted(t["hotels"], key=lambda b: b["day"]):
            h = self.data["hotels"][b["hotel"]]
            name = localize(h["i18n"], lang)[0]
            hotels.append({"id": str(b["id"]), "check_in_date": self.today(h["city"], b["day"]),
                           "check_out_date": self.today(h["city"], b["day"] + b["nights"]), "hotel_name": name["name"],
                           "stars": h["stars"], "address": name["address"], "hotel_night": b["nights"],
                           "guest_name": f"{t['title']} {t['first_name']} {t['last_name']}",
                           "room_count": b["rooms"], "client_remark": b["remark"], "cmf_no": b["cmf_no"]})
        days = {}
        for svc in sorted(t["services"], key=self.start_of):
            days.setdefault(self.start_of(svc).strftime("%Y-%m-%d"), []).append(self.itinerary_service_json(svc))
        return envelope({"hotel_services": hotels,
                         "transfer_services": [{"date": d, "service": s} for d, s in days.items()]})

    def hotel_detail(self, p, lang):
        file_number, t = self.traveller(p)
        booking = next((b for b in t["hotels"] if str(b["id"]) == p.get("service_id", "").strip()), None)
        if booking is None:
            raise ApiError(404, "This hotel booking was not found.")
        h = self.data["hotels"][booking["hotel"]]
        city = self.data["cities"][h["city"]]
        chosen, translation = localize(h["i18n"], lang)
        return envelope({
            "deals": [self.hotel_deal_json(booking, d, lang) for d in h["deals"]],
            "service": {"id": booking["id"], "hotel_id": h["id"], "pax_adult": booking["pax_adult"],
                        "pax_child": booking["pax_child"], "room_count": booking["rooms"], "cmf_no": booking["cmf_no"],
                        "hotel_night": booking["nights"], "check_in_date": self.today(h["city"], booking["day"]),
                        "check_out_date": self.today(h["city"], booking["day"] + booking["nights"]),
                        "check_in_time": h["check_in_time"], "hotel_remark": booking["remark"],
                        "c_image": city["image"], "country_id": city["country_id"]},
            "tranfer_service": {"lat": str(h["lat"]), "lng": str(h["lng"]), "hotel_image": h["image"],
                                "hotel_name": chosen["name"], "address": chosen["address"], "stars": h["stars"],
                                "check_in_time": h["check_in_time"], "translation": translation}})

    def service_detail(self, p, lang):
        file_number, t = self.traveller(p)
        svc = self.service(t, p.get("service_id", ""))
        city = self.data["cities"][svc["city"]]
        start = self.start_of(svc)
        html = svc.get("html", {})
        master = {"id": svc["id"], "name": svc["name"]["en"], "name_ar": svc["name"].get("ar", ""),
                  "service_type": svc["service_type"], "html_details": html.get(lang, html.get("en", "")),
                  "image": city["image"], "c_image": city["image"], "city_id": city["id"],
                  "estimate_time": svc["duration"], "is_ticket": int(svc["type"] == "Ticket"),
                  "vehicle_type": {"name": svc["vehicle"]} if svc["vehicle"] else None,
                  "translation": [{"name": svc["name"].get(code), "html_details": html.get(code)}
                                  for code in sorted(svc["name"], key=lambda c: c != lang)]}
        service = {"id": svc["id"], "transfer_service_id": svc["id"], "title": t["title"],
                   "first_name": t["first_name"], "last_name": t["last_name"],
                   "pax_adult": t["pax_adult"], "pax_child": t["pax_child"],
                   "pickup_time": start.strftime("%H:%M:%S"), "ground_service_date": start.strftime("%Y-%m-%d"),
                   "ticket_pdf": svc.get("ticket_pdf", ""), "time_offset": self.service_offset(svc), "city_id": city["id"],
                   "country_id": city["country_id"], "service_duration": svc["duration"], "c_image": city["image"],
                   "pickup_zone_name": svc["pickup"]["zone"], "dropoff_zone_name": svc["dropoff"]["zone"],
                   "client_remark": svc["remark"]}
        return envelope({"tranfer_service": master, "service": service,
                         "driver": self.driver_json("drivers", svc["driver"]) if "driver" in svc else None,
                         "rep": self.driver_json("reps", svc["rep"]) if "rep" in svc else None,
                         "today_activity_suggestion": self.activities({svc["city"]}, self.day_offset(svc), lang)})

    def driver_details(self, person, position):
        return {"id": person["id"], "first_name": person["first_name"], "last_name": person["last_name"],
                "image": person["image"], "contact_number": person["contact_number"],
                "vehicle_name": person.get("vehicle_name", ""),
                "vehicle_number": person.get("vehicle_number", ""), "lat": f"{position[0]:.6f}", "lng": f"{position[1]:.6f}"}

    def track_service(self, p, lang):
        file_number, t = self.traveller(p)
        svc = self.service(t, p.get("service_id", ""))
        if "driver" in svc:
            driver = self.person("drivers", svc["driver"])
            return envelope(self.driver_details(driver, driver["route"][0]))
        if "rep" in svc:
            return envelope(self.driver_details(self.person("reps", svc["rep"]),
                                                (svc["pickup"]["lat"], svc["pickup"]["lng"])))
        raise ApiError(404, "No driver has been assigned to this service yet.")

    def assigned_driver(self, t, driver_id):
        if not any(s.get("driver") == driver_id for s in t["services"]):
            raise ApiError(403, "This driver is not assigned to any of your services.")
        return self.person("drivers", driver_id)

    def track_driver(self, p, lang):
        file_number, t = self.traveller(p)
        driver = self.assigned_driver(t, p.get("driver_id", "").strip())
        try:
            counter = int(p.get("counter", ""))
        except ValueError:
            raise ApiError(422, "counter must be a whole number.")
        # The app counts accepted fixes from 1; the driver moves one route point per fix and waits at the end.
        route = driver["route"]
        return envelope(self.driver_details(driver, route[min(max(counter - 1, 0), len(route) - 1)]))

    def rate_driver(self, p, lang):
        file_number, t = self.traveller(p)
        svc = self.service(t, p.get("service_id", ""))
        if svc.get("driver") != p.get("driver_id", "").strip():
            raise ApiError(422, "This driver did not drive this service.")
        rating = p.get("rating", "")
        if rating not in {"1", "2", "3", "4", "5"}:
            raise ApiError(422, "Please choose a rating from 1 to 5 stars.")
        entry = {"file_number": file_number, "service_id": svc["id"], "driver_id": svc["driver"], "rating": int(rating)}
        self.record("rating", entry)
        return envelope(entry, "Thank you for your feedback.")

    def paged(self, items, p):
        try:
            page = int(p.get("page", "0"))
        except ValueError:
            raise ApiError(422, "page must be a whole number.")
        if page < 0:
            raise ApiError(422, "page must not be negative.")
        return items[page * PAGE_SIZE:(page + 1) * PAGE_SIZE]

    def recommended_places(self, p, lang):
        file_number, t = self.traveller(p)
        return envelope(self.paged(self.recommended(t, lang), p))

    def today_suggestions(self, p, lang):
        file_number, t = self.traveller(p)
        return envelope(self.paged(self.activities(self.trip_cities(t), 0, lang), p))

    def deals_in(self, t, p, category_id):
        cities = self.trip_cities(t)
        if p.get("city_id"):
            cities = {k for k in cities if str(self.data["cities"][k]["id"]) == p["city_id"].strip()}
        return [d for d in self.data["deals"]
                if d["category"] == category_id and self.vendor(d["vendor"])["city"] in cities]

    def all_deals(self, p, lang):
        file_number, t = self.traveller(p)
        categories = []
        for c in self.data["deal_categories"]:
            deals = self.deals_in(t, p, c["id"])
            if deals:
                chosen, translation = localize(c["i18n"], lang)
                categories.append(deal_data(id=c["id"], title=chosen["title"], translation=translation,
                                            deals=[self.deal_json(d, lang) for d in deals[:PAGE_SIZE]]))
        return envelope(categories)

    def deals_by_category(self, p, lang):
        file_number, t = self.traveller(p)
        category_id = p.get("category_id", "").strip()
        if not any(c["id"] == category_id for c in self.data["deal_categories"]):
            raise ApiError(404, "This deal category was not found.")
        return envelope([self.deal_json(d, lang) for d in self.paged(self.deals_in(t, p, category_id), p)])

    def request_activity(self, p, lang):
        file_number, t = self.traveller(p)
        pricing_id, activity_id = p.get("pricing_id", "").strip(), p.get("activity_id", "").strip()
        found = [(a, pr) for a in self.data["activities"] for pr in a["pricing"]
                 if str(pr["id"]) == pricing_id and a["city"] in self.trip_cities(t)]
        if not found:
            raise ApiError(404, "This price option is no longer available.")
        activity, pricing = found[0]
        if activity_id and activity_id != str(activity["id"]):
            raise ApiError(422, "This price option belongs to another activity.")
        title = localize(activity["i18n"], lang)[0]["title"]
        vehicle = self.data["vehicles"][pricing["vehicle"]]
        number = self.record("booking", {"file_number": file_number, "activity_id": activity["id"],
                                         "pricing_id": pricing["id"], "vehicle": vehicle,
                                         "price": f"{pricing['price']} {pricing['currency']}"})
        return envelope(f"REQ-{number:05d}", f"Your request for {title} ({vehicle}) was sent to your agent.")

    def use_deal(self, p, lang):
        file_number, t = self.traveller(p)
        deal = next((d for d in self.data["deals"] if d["id"] == p.get("deal_id", "").strip()), None)
        if deal is None:
            raise ApiError(404, "This deal was not found.")
        vendor = self.vendor(deal["vendor"])
        if p.get("vendor_code", "").strip() != vendor["code"]:
            raise ApiError(422, "This code does not belong to the vendor of this deal.")
        digest = hashlib.sha1(f"{deal['id']}:{vendor['code']}:{file_number}".encode()).hexdigest()[:6].upper()
        coupon = f"{file_number}-{deal['id']}-{digest}"
        self.record("coupon", {"file_number": file_number, "deal_id": deal["id"], "vendor_code": vendor["code"],
                               "coupon": coupon})
        return envelope({"coupon": coupon}, "Coupon redeemed.")

    def travel_tips(self, p, lang):
        file_number, t = self.traveller(p)
        country = self.data["countries"].get(self.data["cities"][t["city"]]["country"], {})
        advice = []
        for c in country.get("travel_tips", []):
            chosen, translation = localize(c["i18n"], lang, {"travel_tip_category_id": int(c["id"])})
            tips = []
            for tip in c["tips"]:
                tip_chosen, tip_translation = localize(tip["i18n"], lang)
                tips.append(dict({"id": tip["id"], "name": tip_chosen["title"], "html": None, "description": "",
                                  "contacts": [], "travel_tips": []}, **tip_chosen, translation=tip_translation))
            advice.append(dict({"id": c["id"], "html": None, "description": "", "contacts": []},
                               **chosen, translation=translation, travel_tips=tips))
        contacts = []
        for e in country.get("emergency", []):
            chosen, translation = localize(e["i18n"], lang)
            contacts.append(dict({"id": e["id"], "html": None, "contacts": e["contacts"], "travel_tips": []},
                                 **chosen, translation=translation))
        return envelope({"travel_tips": advice, "imp_contacts": contacts})

    # ---------- outside web APIs ----------
    def find_city(self, name, country=None):
        for key, city in self.data["cities"].items():
            if city["api_name"].lower() == name.strip().lower() and (
                    not country or city["country"].lower() == country.strip().lower()):
                return key, city
        return None, None

    def currency(self, p):
        if not p.get("access_key"):
            return 200, {"success": False, "error": {"code": 101, "info": "You have not supplied an API Access Key."}}
        quotes = self.data["currency_quotes"]
        source = p.get("source", "USD").upper()
        if "USD" + source not in quotes:
            return 200, {"success": False, "error": {"code": 201, "info": "You have supplied an invalid Source Currency."}}
        rates = {source + key[3:]: round(value / quotes["USD" + source], 6) for key, value in quotes.items()}
        return 200, {"success": True, "source": source, "quotes": rates,
                     "timestamp": int(datetime.now(timezone.utc).timestamp())}

    def weather(self, p):
        if not p.get("APPID"):
            return 401, {"cod": 401, "message": "Invalid API key."}
        key, city = self.find_city(p.get("q", "").split(",")[0])
        if city is None or "weather" not in city:
            return 404, {"cod": "404", "message": "city not found"}
        w = city["weather"]
        temp = {"metric": w["temp"], "imperial": w["temp"] * 9 / 5 + 32}.get(p.get("units"), w["temp"] + 273.15)
        description = w["description"].get(p.get("lang", "en"), w["description"]["en"])
        return 200, {"weather": [{"description": description, "icon": w["icon"]}], "main": {"temp": round(temp, 2)},
                     "name": city["api_name"], "timezone": int(parse_offset(city["offset"]).total_seconds()), "cod": 200}

    def prayer(self, seconds, p):
        key, city = self.find_city(p.get("city", ""), p.get("country", ""))
        if city is None or "prayer" not in city:
            return 400, {"code": 400, "status": "BAD_REQUEST", "data": "Unable to find the city and country given."}
        day = datetime.fromtimestamp(int(seconds), timezone.utc) + parse_offset(city["offset"])
        timings = dict(city["prayer"])
        minutes = lambda hhmm: int(hhmm[:2]) * 60 + int(hhmm[3:])
        clock = lambda m: f"{m // 60 % 24:02d}:{m % 60:02d}"
        timings["Imsak"] = clock(minutes(timings["Fajr"]) - 10)
        timings["Midnight"] = clock((minutes(timings["Sunset"]) + minutes(timings["Fajr"]) + 1440) // 2)
        return 200, {"code": 200, "status": "OK",
                     "data": {"timings": timings, "date": {"readable": day.strftime("%d %b %Y"), "timestamp": str(seconds)},
                              "meta": {"timezone_offset": city["offset"]}}}

    def directions(self, p):
        try:
            origin = tuple(map(float, p["origin"].split(",")))
            destination = tuple(map(float, p["destination"].split(",")))
        except (KeyError, ValueError):
            return 200, {"status": "INVALID_REQUEST", "routes": []}
        meters = haversine_m(origin, destination)
        steps = max(1, min(20, int(meters // 200)))
        points = [(origin[0] + (destination[0] - origin[0]) * i / steps, origin[1] + (destination[1] - origin[1]) * i / steps)
                  for i in range(steps + 1)]
        seconds = round(meters / (SPEED_KMH / 3.6))
        distance_text = f"{meters / 1000:.1f} km" if meters >= 1000 else f"{round(meters)} m"
        leg = {"distance": {"text": distance_text, "value": round(meters)},
               "duration": {"text": duration_text(seconds), "value": seconds},
               "start_location": {"lat": origin[0], "lng": origin[1]},
               "end_location": {"lat": destination[0], "lng": destination[1]}}
        return 200, {"status": "OK", "routes": [{"summary": "Direct", "legs": [leg],
                                                 "overview_polyline": {"points": encode_polyline(points)}}]}

    # ---------- dispatch ----------
    USERAPI = {"login": None, "home": "home", "logout": "logout", "itenerary": "itinerary", "getServiceDetails": "hotel_detail",
               "getServiceDetailsTransfer": "service_detail", "trackService": "track_service",
               "trackDriver": "track_driver", "rateDriver": "rate_driver", "getRecommendedPlaces": "recommended_places",
               "todayActivitySuggestion": "today_suggestions", "getAllDeals": "all_deals",
               "getDealForCategory": "deals_by_category", "requestActivity": "request_activity",
               "useDeal": "use_deal", "travelTips": "travel_tips"}

    def handle(self, path, p):
        """Returns (status, JSON body) for a request path and its merged query and form fields."""
        if path.startswith("/userapi/"):
            name = path[len("/userapi/"):].strip("/")
            if name not in self.USERAPI:
                return 404, envelope(None, f"Unknown endpoint {path}", False)
            try:
                if name == "login":
                    return 200, self.login(p)
                lang = p.get("language_code", "en") if p.get("language_code") in ("en", "ar") else "en"
                return 200, getattr(self, self.USERAPI[name])(p, lang)
            except ApiError as e:
                return e.status, envelope(None, e.message, False)
        if path == "/api/live":
            return self.currency(p)
        if path == "/data/2.5/weather":
            return self.weather(p)
        match = re.fullmatch(r"/timingsByCity/(\d+)", path)
        if match:
            return self.prayer(int(match.group(1)), p)
        if path == "/maps/api/directions/json":
            return self.directions(p)
        return 404, {"success": "false", "message": f"Unknown endpoint {path}", "data": None}


class Handler(BaseHTTPRequestHandler):
    backend = None

    def answer(self):
        url = urlsplit(self.path)
        params = {k: v[-1] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        length = int(self.headers.get("Content-Length") or 0)
        if length:
            body = self.rfile.read(length).decode("utf-8")
            params.update({k: v[-1] for k, v in parse_qs(body, keep_blank_values=True).items()})
        status, payload = self.backend.handle(url.path, params)
        data = json.dumps(payload, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = answer


def main():
    parser = argparse.ArgumentParser(description=__doc__.split("\n\n")[0])
    parser.add_argument("--port", type=int, default=8089, help="port on 127.0.0.1 (0 picks a free one)")
    parser.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"))
    parser.add_argument("--record", help="append booking requests, ratings and coupons to this file as JSON lines")
    args = parser.parse_args()
    with open(args.data, encoding="utf-8") as f:
        Handler.backend = Backend(json.load(f), args.record)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print(f"listening on {server.server_address[1]}", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()

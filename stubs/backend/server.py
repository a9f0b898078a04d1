"""Stand-in for the app's backend servers, for tests and local runs.

One small HTTP server does the work of both roots the app talks to: api_root (the password token
and the discount catalog under /api/ApiCatalog/, plus the logo images) and api_root2 (the news
list under /api/news/ and its images). It really issues and checks tokens, filters and pages the
catalog, looks discounts up and stores reviews, from the JSON files and images next to this file.

    python3 server.py PORT [USERNAME PASSWORD]     (defaults: app / app-secret; PORT 0 = any free)

It listens on 127.0.0.1 only and prints "listening on PORT" once it accepts connections.
Reviews are kept in memory (GET /reviews lists them, no token needed).
"""
import json
import os
import re
import secrets
import sys
import threading
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))


def load(name):
    with open(os.path.join(HERE, name), encoding="utf-8") as f:
        return json.load(f)


CATEGORIES = load("categories.json")
DISCOUNTS = sorted(load("discounts.json"), key=lambda d: d["Id"])
NEWS = sorted(load("news.json"), key=lambda n: (n["pub_date"], n["id"]), reverse=True)
BY_ID = {d["Id"]: d for d in DISCOUNTS}

USERNAME, PASSWORD = "app", "app-secret"
TOKENS = set()
REVIEWS = []
LOCK = threading.Lock()
IMAGE_NAME = re.compile(r"^[A-Za-z0-9_-]+\.png$")


class ApiError(Exception):
    def __init__(self, status, description, error=None):
        super().__init__(description)
        self.status, self.description, self.error = status, description, error


def int_param(params, name, default=None, minimum=0):
    """Reads a whole-number form/query value; a missing or empty one gives the default."""
    raw = params.get(name, "").strip()
    if raw == "" and default is not None:
        return default
    try:
        value = int(raw)
    except ValueError:
        raise ApiError(400, "Parametram '%s' jābūt veselam skaitlim." % name)
    if value < minimum:
        raise ApiError(400, "Parametrs '%s' nevar būt mazāks par %d." % (name, minimum))
    return value


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "StandInBackend/1.0"

    # ---- plumbing -------------------------------------------------------------------------
    def send(self, status, body, content_type):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_json(self, status, value):
        body = json.dumps(value, ensure_ascii=False).encode("utf-8")
        self.send(status, body, "application/json; charset=utf-8")

    def form(self):
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length).decode("utf-8", "replace") if length > 0 else ""
        return {k: v[0] for k, v in parse_qs(raw, keep_blank_values=True).items()}

    def check_token(self):
        auth = self.headers.get("Authorization", "")
        token = auth[7:].strip() if auth[:7].lower() == "bearer " else ""
        with LOCK:
            known = token in TOKENS
        if not known:
            raise ApiError(401, "Autorizācija nav derīga. Lūdzu, piesakieties vēlreiz.")

    def base_url(self):
        host = self.headers.get("Host", "")
        if not re.fullmatch(r"[A-Za-z0-9.\-]+(:\d+)?|\[[0-9A-Fa-f:.]+\](:\d+)?", host):
            host = "127.0.0.1:%d" % self.server.server_address[1]
        return "http://" + host

    def handle_any(self, method):
        url = urlsplit(self.path)
        path = url.path
        query = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        body = self.form() if method == "POST" else {}
        try:
            route = ROUTES.get((method, path.lower().rstrip("/") or "/"))
            if route is not None:
                return route(self, query, body)
            if method == "GET" and path.startswith("/logos/"):
                self.check_token()
                return self.serve_image("logos", path[len("/logos/"):])
            if method == "GET" and path.startswith("/images/"):
                return self.serve_image("images", path[len("/images/"):])
            if any(p == path.lower().rstrip("/") for (_, p) in ROUTES):
                raise ApiError(405, "Metode %s šai adresei nav atļauta." % method)
            raise ApiError(404, "Adrese nav atrasta: %s" % path)
        except ApiError as e:
            answer = {"error_description": e.description}
            if e.error:
                answer = {"error": e.error, **answer}
            self.send_json(e.status, answer)
        except Exception as e:  # a bug here still answers in the app's error format
            self.log_error("internal error: %r", e)
            self.send_json(500, {"error_description": "Servera iekšēja kļūda."})

    def do_GET(self):
        self.handle_any("GET")

    def do_POST(self):
        self.handle_any("POST")

    def serve_image(self, folder, name):
        file = os.path.join(HERE, folder, name)
        if not IMAGE_NAME.match(name) or not os.path.isfile(file):
            raise ApiError(404, "Attēls nav atrasts: %s" % name)
        with open(file, "rb") as f:
            self.send(200, f.read(), "image/png")

    # ---- calls ----------------------------------------------------------------------------
    def token(self, query, form):
        if form.get("grant_type") != "password":
            raise ApiError(400, "Atbalstīts tikai grant_type=password.", "unsupported_grant_type")
        user_ok = secrets.compare_digest(form.get("username", "").encode(), USERNAME.encode())
        pass_ok = secrets.compare_digest(form.get("password", "").encode(), PASSWORD.encode())
        if not (user_ok and pass_ok):
            raise ApiError(400, "Lietotājvārds vai parole nav pareiza.", "invalid_grant")
        token = secrets.token_urlsafe(32)
        with LOCK:
            TOKENS.add(token)
        self.send_json(200, {"access_token": token, "token_type": "bearer"})

    def get_categories(self, query, form):
        self.check_token()
        self.send_json(200, CATEGORIES)

    def get_list(self, query, form):
        self.check_token()
        category = form.get("category", "").strip()
        if category != "":
            category = int_param(form, "category")
        size = int_param(form, "pageSize", default=20, minimum=1)
        offset = int_param(form, "pagingOffset", default=0)
        search = form.get("searchQuery", "").strip().casefold()
        found = [d for d in DISCOUNTS
                 if (category == "" or d["CategoryId"] == category)
                 and (search == "" or search in d["Name"].casefold())]
        page = [{k: v for k, v in d.items() if k != "Discounts"} for d in found[offset:offset + size]]
        self.send_json(200, {"List": page})

    def get_by_id(self, query, form):
        self.check_token()
        discount = BY_ID.get(int_param(query, "id"))
        if discount is None:
            raise ApiError(404, "Atlaide ar šādu id nav atrasta.")
        self.send_json(200, discount)

    def add_review(self, query, form):
        self.check_token()
        text = form.get("review", "").strip()
        if text == "":
            raise ApiError(400, "Atsauksmes teksts nedrīkst būt tukšs.")
        company = BY_ID.get(int_param(form, "companyId"))
        if company is None:
            raise ApiError(400, "Uzņēmums ar šādu companyId nav atrasts.")
        location = None
        if form.get("locationId", "").strip() != "":
            location = int_param(form, "locationId")
            if location not in [loc["Id"] for loc in company["Locations"]]:
                raise ApiError(400, "Šim uzņēmumam nav vietas ar šādu locationId.")
        review = {"companyId": company["Id"], "locationId": location, "review": text,
                  "received": datetime.now(timezone.utc).isoformat(timespec="seconds")}
        with LOCK:
            REVIEWS.append(review)
        self.send(200, "Paldies! Atsauksme saņemta.".encode("utf-8"), "text/plain; charset=utf-8")

    def list_reviews(self, query, form):
        with LOCK:
            self.send_json(200, list(REVIEWS))

    def news(self, query, form):
        limit = int_param(query, "limit", default=20, minimum=1)
        offset = int_param(query, "offset", default=0)
        base = self.base_url()
        items = [dict(n, image=base + n["image"]) for n in NEWS[offset:offset + limit]]
        self.send_json(200, items)


ROUTES = {
    ("POST", "/api/oauth2/token"): Handler.token,
    ("GET", "/api/apicatalog/getcategories"): Handler.get_categories,
    ("POST", "/api/apicatalog/getlist"): Handler.get_list,
    ("GET", "/api/apicatalog/getbyid"): Handler.get_by_id,
    ("POST", "/api/apicatalog/addreview"): Handler.add_review,
    ("GET", "/reviews"): Handler.list_reviews,
    ("GET", "/api/news"): Handler.news,
}


def main(argv):
    global USERNAME, PASSWORD
    if len(argv) not in (2, 4):
        sys.exit("usage: python3 server.py PORT [USERNAME PASSWORD]")
    if len(argv) == 4:
        USERNAME, PASSWORD = argv[2], argv[3]
    server = ThreadingHTTPServer(("127.0.0.1", int(argv[1])), Handler)
    server.daemon_threads = True
    print("listening on %d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main(sys.argv)

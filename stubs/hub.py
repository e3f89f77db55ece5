#!/usr/bin/env python3
"""Stand-in for one ESP32 hub (a device, not rebuilt), so that the app's code can run against it.

It answers SmartHomeApiService's calls over HTTP on 127.0.0.1:PORT and serves the WebSocket
console that ConsoleStreamManager opens on port 81, keeping its state in memory. A control's
IR:<code> is sent out and leaves the device's state; DIM:<pwm> leaves it On (Off at 0). Readings and
events are fed through its standard input, one line each:
  reading R1 [R2 [R3]]     the sensor readings that GET status reports
  motion DEVICE [WHAT]     sends {"type":"motion","device":DEVICE,"detected":WHAT} to the console
  state DEVICE STATE       a device switched at the hub: kept, and synced to the console
  rssi N                   the signal strength that GET status reports
Usage: python3 stubs/hub.py PORT HUB_ID [CONSOLE_PORT (81)]
"""
import base64, hashlib, json, os, socket, sys, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

API_KEY = 'YOUR_API_KEY'
PORT, HUB_ID = int(sys.argv[1]), sys.argv[2]
CONSOLE_PORT = int(sys.argv[3]) if len(sys.argv) > 3 else 81
lock = threading.Lock()
state = {'deviceStates': {}, 'pins': {}, 'inverted': {}, 'rooms': [], 'scenes': [], 'version': 0,
         'readings': [None, None, None], 'rssi': -50}
started = time.time()
clients = []


def frame(text):
    data = text.encode()
    head = bytes([0x81])
    if len(data) < 126:
        head += bytes([len(data)])
    elif len(data) < 65536:
        head += bytes([126]) + len(data).to_bytes(2, 'big')
    else:
        head += bytes([127]) + len(data).to_bytes(8, 'big')
    return head + data


def console(text):
    for client in list(clients):
        try:
            client.sendall(frame(text))
        except OSError:
            clients.remove(client)


def sync(device, value):
    console(json.dumps({'type': 'sync', 'device': device, 'state': value}))


def read_frame(conn):
    head = conn.recv(2, socket.MSG_WAITALL)
    if len(head) < 2:
        return None, None
    size = head[1] & 0x7f
    if size == 126:
        size = int.from_bytes(conn.recv(2, socket.MSG_WAITALL), 'big')
    elif size == 127:
        size = int.from_bytes(conn.recv(8, socket.MSG_WAITALL), 'big')
    mask = conn.recv(4, socket.MSG_WAITALL) if head[1] & 0x80 else b'\0\0\0\0'
    data = conn.recv(size, socket.MSG_WAITALL) if size else b''
    return head[0] & 0x0f, bytes(b ^ mask[i % 4] for i, b in enumerate(data))


def command(text):
    words = text.split()
    if not words:
        return ''
    with lock:
        if words[0] == 'status':
            return f'hub {HUB_ID}: uptime {int(time.time() - started)}s, devices {json.dumps(state["deviceStates"])}'
        if words[0] == 'get' and len(words) > 1:
            return f'{words[1]} = {state["deviceStates"].get(words[1], "unknown")}'
    return f'unknown command: {text} (try status, get DEVICE)'


def serve_console(conn):
    request = b''
    while b'\r\n\r\n' not in request:
        chunk = conn.recv(1024)
        if not chunk:
            return
        request += chunk
    key = next(line.split(':', 1)[1].strip() for line in request.decode().split('\r\n')
               if line.lower().startswith('sec-websocket-key:'))
    accept = base64.b64encode(hashlib.sha1((key + '258EAFA5-E914-47DA-95CA-C5AB0DC85B11').encode()).digest())
    conn.sendall(b'HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n'
                 b'Sec-WebSocket-Accept: ' + accept + b'\r\n\r\n')
    clients.append(conn)
    conn.sendall(frame(f'hub {HUB_ID} console ready'))
    while True:
        opcode, data = read_frame(conn)
        if opcode is None or opcode == 8:
            break
        if opcode == 9:
            conn.sendall(bytes([0x8a, len(data)]) + data)
        elif opcode == 1:
            text = data.decode()
            conn.sendall(frame(f'> {text}'))
            conn.sendall(frame(command(text)))
    if conn in clients:
        clients.remove(conn)
    conn.close()


def console_server():
    server = socket.create_server(('127.0.0.1', CONSOLE_PORT))
    while True:
        conn, _ = server.accept()
        threading.Thread(target=serve_console, args=(conn,), daemon=True).start()


class Hub(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def answer(self, code, body=None):
        data = json.dumps(body).encode() if body is not None else b''
        self.send_response(code)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)
        console(f'{self.command} {urlparse(self.path).path} -> {code}')

    def handle_call(self, method):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        body = self.rfile.read(int(self.headers.get('Content-Length', 0) or 0))
        form = {}
        if self.headers.get('Content-Type', '').startswith('application/x-www-form-urlencoded'):
            form = {k: v[0] for k, v in parse_qs(body.decode()).items()}
        if query.get('apikey', form.get('apikey')) != API_KEY:
            return self.answer(401, {'error': 'bad apikey'})
        route = (method, url.path.strip('/'))
        with lock:
            if route == ('POST', 'control'):
                device, value = query['device'], query['state']
                if 'pin' in query:
                    state['pins'][device] = int(query['pin'])
                if value.startswith('IR:'):
                    console(f'IR sent for {device}: {value[3:]}')
                    return self.answer(200)
                if value.startswith('DIM:'):
                    value = 'On' if int(value[4:]) > 0 else 'Off'
                state['deviceStates'][device] = value
                sync(device, value)
                return self.answer(200)
            if route == ('GET', 'status'):
                r = state['readings']
                return self.answer(200, {'hub_id': HUB_ID, 'reading1': r[0], 'reading2': r[1], 'reading3': r[2],
                                         'deviceStates': state['deviceStates'], 'rssi': state['rssi'],
                                         'uptime': int(time.time() - started),
                                         'memory': os.sysconf('SC_AVPHYS_PAGES') * os.sysconf('SC_PAGE_SIZE')})
            if route == ('GET', 'version'):
                return self.answer(200, {'version': state['version']})
            if method == 'GET' and route[1] in ('rooms', 'scenes'):
                return self.answer(200, state[route[1]])
            if method == 'POST' and route[1] in ('rooms', 'scenes'):
                state[route[1]] = json.loads(body)
                state['version'] += 1
                return self.answer(200)
            if route == ('POST', 'run_scene'):
                scene = next((s for s in state['scenes'] if s.get('id') == query.get('scene_id')), None)
                if scene is None:
                    return self.answer(404, {'error': 'unknown scene'})
                for action in scene.get('actions', []):
                    state['deviceStates'][action['deviceId']] = action['targetState']
                    sync(action['deviceId'], action['targetState'])
                return self.answer(200)
            if route == ('POST', 'invert'):
                state['inverted'][form['device']] = form['inverted'] == 'true'
                return self.answer(200, {'device': form['device'], 'inverted': state['inverted'][form['device']]})
            if route == ('POST', 'reboot'):
                return self.reboot()
            if route == ('GET', 'backup'):
                return self.answer(200, state)
            if route == ('POST', 'restore'):
                try:
                    restored = json.loads(body)
                    assert isinstance(restored, dict) and set(restored) <= set(state)
                except (ValueError, AssertionError):
                    return self.answer(400, {'error': 'not a backup'})
                state.update(restored)
                return self.reboot()
            if route == ('POST', 'update'):
                size = firmware_size(self.headers.get('Content-Type', ''), body)
                if not size:
                    return self.answer(400, {'error': 'empty firmware'})
                console(f'Firmware received: {size} bytes')
                return self.answer(200, {'size': size})
        self.answer(404, {'error': 'no such call'})

    def reboot(self):
        global started
        started = time.time()
        return self.answer(200, {'rebooting': HUB_ID})

    def do_GET(self):
        self.handle_call('GET')

    def do_POST(self):
        self.handle_call('POST')


def firmware_size(content_type, body):
    """The size of the multipart body's first file part."""
    if 'boundary=' not in content_type:
        return 0
    boundary = b'--' + content_type.split('boundary=')[1].strip('"').encode()
    for part in body.split(boundary)[1:-1]:
        head, _, data = part.partition(b'\r\n\r\n')
        if b'filename=' in head:
            return len(data[:-2] if data.endswith(b'\r\n') else data)
    return 0


def feed():
    for line in sys.stdin:
        words = line.split()
        with lock:
            if words[:1] == ['reading']:
                state['readings'] = (words[1:4] + [None, None, None])[:3]
            elif words[:1] == ['rssi'] and len(words) > 1:
                state['rssi'] = int(words[1])
            elif words[:1] == ['state'] and len(words) > 2:
                state['deviceStates'][words[1]] = words[2]
                sync(words[1], words[2])
            elif words[:1] == ['motion'] and len(words) > 1:
                console(json.dumps({'type': 'motion', 'device': words[1],
                                    'detected': words[2] if len(words) > 2 else 'motion'}))


threading.Thread(target=console_server, daemon=True).start()
threading.Thread(target=feed, daemon=True).start()
print(f'hub {HUB_ID}: HTTP on 127.0.0.1:{PORT}, console on 127.0.0.1:{CONSOLE_PORT}', flush=True)
ThreadingHTTPServer(('127.0.0.1', PORT), Hub).serve_forever()

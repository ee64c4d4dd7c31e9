#!/usr/bin/env python3
"""Stand-in for the restaurant's image web service, another program of its system that can't be
had here. Answers GET /lecheff/ws.php?id_categoria=N and ?id_produto=N with the file stored for
that key in the folder it is given, named <field>_<N>.<extension> (id_categoria_3.png), and 404
where there is none.

Usage: python3 stubs/imagens/ws.py FOLDER [PORT]    (port 8080 by default)
"""
import glob
import mimetypes
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

PASTA = sys.argv[1]
PORTA = int(sys.argv[2]) if len(sys.argv) > 2 else 8080


class Imagens(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        chaves = parse_qs(url.query)
        arquivos = []
        if url.path == '/lecheff/ws.php':
            for campo in ('id_categoria', 'id_produto'):
                for valor in chaves.get(campo, []):
                    if valor.isdigit():
                        arquivos += glob.glob(os.path.join(PASTA, f'{campo}_{valor}.*'))
        if not arquivos:
            self.send_error(404)
            return
        with open(arquivos[0], 'rb') as f:
            dados = f.read()
        self.send_response(200)
        self.send_header('Content-Type', mimetypes.guess_type(arquivos[0])[0] or 'application/octet-stream')
        self.send_header('Content-Length', str(len(dados)))
        self.end_headers()
        self.wfile.write(dados)


ThreadingHTTPServer(('', PORTA), Imagens).serve_forever()

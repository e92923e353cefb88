#!/usr/bin/env python3
# Writes the app's drawables (src/main/res/drawable/*.png) as plain placeholders: one solid shape
# each (circle, square or rounded square) on a transparent ground. Pure Python (zlib + struct).
# Run from anywhere: python3 build/placeholders.py
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'res', 'drawable')

# name: (size in px, shape, colour, inset in px)
# Backgrounds and gradient_* fill the whole square; icons and logos leave a margin.
IMAGENS = {
    # backgrounds behind white text (intro, update and keyboard-setup pages)
    'backirisblur': (200, 'square', '283593', 0),
    'horse': (200, 'square', '5D4037', 0),
    'tela6': (200, 'square', '37474F', 0),
    'tela7': (200, 'square', '4527A0', 0),
    'tela8': (200, 'square', '00695C', 0),
    'gradient_blue': (96, 'square', '1E88E5', 0),
    'gradient_blue_pink': (96, 'square', '7E57C2', 0),
    'gradient_green': (96, 'square', '2E7D32', 0),
    'gradient_light_green': (96, 'square', '689F38', 0),
    'gradient_pink': (96, 'square', 'D81B60', 0),
    'gradient_purple': (96, 'square', '8E24AA', 0),
    'gradient_red': (96, 'square', 'E53935', 0),
    'gradient_white': (96, 'square', 'FAFAFA', 0),
    'gradient_yellow': (96, 'square', 'B58900', 0),
    # intro logos
    'webl': (200, 'circle', 'FFFFFF', 20),
    'nolan_world': (200, 'circle', '80DEEA', 20),
    'nolan_box': (200, 'rounded', 'FFCC80', 20),
    'sticker': (200, 'rounded', 'F48FB1', 20),
    'nolan_keyboard': (200, 'square', 'B39DDB', 20),
    'nolan_create': (200, 'circle', 'A5D6A7', 20),
    'nolan_flag': (200, 'square', 'EF9A9A', 20),
    'nolan_social': (200, 'rounded', '90CAF9', 20),
    'apps': (200, 'square', 'FFF59D', 20),
    # pictures on the update and keyboard-setup pages
    'clickmeme': (96, 'circle', 'FFEB3B', 8),
    'longclickmeme': (96, 'rounded', 'FFAB91', 8),
    'whatsapp': (200, 'circle', '25D366', 20),
    'twitterclicked': (200, 'rounded', '1DA1F2', 20),
    'pasta_img': (96, 'rounded', 'FFB300', 8),
    # white icons (buttons, notification)
    'ic_all_inclusive_white_24dp': (48, 'circle', 'FFFFFF', 8),
    'ic_close_white_24dp': (48, 'square', 'FFFFFF', 12),
    'ic_etc_white_24dp': (48, 'circle', 'FFFFFF', 14),
    'ic_speaker_notes_white_24dp': (48, 'rounded', 'FFFFFF', 8),
    'ic_speaker_notes_off_white_24dp': (48, 'square', 'FFFFFF', 8),
    'ic_burst_mode_white_48dp': (96, 'rounded', 'FFFFFF', 12),
    'ic_flag_white_48dp': (96, 'square', 'FFFFFF', 16),
    'ic_stat_name': (48, 'circle', 'FFFFFF', 4),
    # dark icons (dialog lists)
    'ic_aspect_ratio_black_24dp': (48, 'square', '212121', 8),
    'ic_filter_tilt_shift_black_24dp': (48, 'circle', '212121', 8),
    'ic_gesture_black_24dp': (48, 'rounded', '212121', 8),
}


def dentro(forma, x, y, a, b):
    """True when pixel (x, y) lies in the shape that spans a..b on both axes."""
    if x < a or y < a or x >= b or y >= b:
        return False
    if forma == 'square':
        return True
    cx = x + 0.5
    cy = y + 0.5
    if forma == 'circle':
        c = (a + b) / 2.0
        r = (b - a) / 2.0
        return (cx - c) ** 2 + (cy - c) ** 2 <= r * r
    r = (b - a) / 5.0  # rounded square
    qx = min(max(cx, a + r), b - r)
    qy = min(max(cy, a + r), b - r)
    return (cx - qx) ** 2 + (cy - qy) ** 2 <= r * r


def png(tamanho, forma, cor, margem):
    rgba = bytes.fromhex(cor) + b'\xff'
    vazio = b'\x00\x00\x00\x00'
    linhas = b''
    for y in range(tamanho):
        linha = b''.join(rgba if dentro(forma, x, y, margem, tamanho - margem) else vazio
                         for x in range(tamanho))
        linhas += b'\x00' + linha

    def bloco(tipo, dados):
        return (struct.pack('>I', len(dados)) + tipo + dados
                + struct.pack('>I', zlib.crc32(tipo + dados) & 0xffffffff))

    return (b'\x89PNG\r\n\x1a\n'
            + bloco(b'IHDR', struct.pack('>IIBBBBB', tamanho, tamanho, 8, 6, 0, 0, 0))
            + bloco(b'IDAT', zlib.compress(linhas, 9))
            + bloco(b'IEND', b''))


if __name__ == '__main__':
    os.makedirs(OUT, exist_ok=True)
    for nome, (tamanho, forma, cor, margem) in sorted(IMAGENS.items()):
        with open(os.path.join(OUT, nome + '.png'), 'wb') as f:
            f.write(png(tamanho, forma, cor, margem))
    print(len(IMAGENS), 'drawables em', os.path.normpath(OUT))

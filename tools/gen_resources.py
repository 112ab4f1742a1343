#!/usr/bin/env python3
"""Writes the binary resources under src/main/resources; every value is computed here.

  /media/bg.png    blank placeholder background, one plain colour, 240x320
  /data/e          exp table of BgLightNeuralNet.evaluate: a count byte, then big-endian longs
  /data/equities   match winning chances in thousandths, [xAway-1][oAway-1], 25 x 25
  /data/net.0..3   the computer player's net, in the format BgLightNeuralNet reads

Run from the project's root: python3 tools/gen_resources.py
"""
import math, os, re, struct, zlib

BASE = 22
ONE = 1 << BASE
ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
RES = os.path.join(ROOT, 'src', 'main', 'resources')


def write(name, data):
    path = os.path.join(RES, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def png(width, height, rgb):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    row = b'\0' + bytes(rgb) * width
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * height)) + chunk(b'IEND', b''))


def exp_table():
    # entry i = exp(i/10)/10: evaluate turns it into exp(x/10) for a sum x of i to i+1
    return bytes([100]) + b''.join(struct.pack('>q', round(math.exp(i / 10) / 10 * ONE)) for i in range(100))


def equities(size=25, gammon_rate=0.2):
    """Each game is even and a win is a gammon at gammon_rate; no cube. The first game at 1-away
    is the Crawford game, after which the trailer's chances are Equity.postProbs."""
    source = open(os.path.join(ROOT, 'src', 'main', 'java', 'RalreTec', 'ai', 'Equity.java')).read()
    post = [eval(v.strip(), {'ONE': ONE}) / ONE for v in
            re.search(r'postProbs\s*=\s*new long\s*\[\]\s*\{([^}]*)\}', source).group(1).split(',')]

    def trailer_post(away):  # the trailer's chance against a side at 1-away after the Crawford game
        return 1.0 if away <= 0 else post[away - 1]

    m = {}

    def p(a, b):  # chance of the side needing a against the side needing b
        if a <= 0:
            return 1.0
        if b <= 0:
            return 0.0
        if (a, b) not in m:
            if a == 1 and b == 1:
                m[a, b] = 0.5
            elif a == 1:
                m[a, b] = 0.5 + 0.5 * ((1 - gammon_rate) * (1 - trailer_post(b - 1))
                                       + gammon_rate * (1 - trailer_post(b - 2)))
            elif b == 1:
                m[a, b] = 1 - p(b, a)
            else:
                m[a, b] = (0.5 * ((1 - gammon_rate) * p(a - 1, b) + gammon_rate * p(a - 2, b))
                           + 0.5 * ((1 - gammon_rate) * p(a, b - 1) + gammon_rate * p(a, b - 2)))
        return m[a, b]

    table = [[0] * size for _ in range(size)]
    for a in range(1, size + 1):
        for b in range(a, size + 1):
            table[a - 1][b - 1] = round(1000 * p(a, b))
            table[b - 1][a - 1] = 1000 - table[a - 1][b - 1]
    return struct.pack('>hh', size, size) + b''.join(struct.pack('>h', v) for row in table for v in row)


# Inputs of BgLightPlayer.evaluate: index 2*f for the side to roll, 2*f+1 for the other side.
PIPS, OFF, BLOTS, POINTS, BAR, OUTSIDE, BACK, ANY_OFF = range(8)
SCALE = [100, 15, 15, 15, 15, 15, 15, 1]   # the input is the feature divided by this


def net():
    """Hidden unit values are sigmoid(sum/10), outputs sigmoid(sum). Weights are given per unit
    of each feature, as (feature, weight for the side to roll, weight for the other side)."""
    strength = [(PIPS, -0.4, 0.4), (OFF, 0.5, -0.5), (BLOTS, -1.0, 1.3), (POINTS, 0.5, -0.5),
                (BAR, -1.3, 1.3)]
    mirrored = [(f, b, a) for f, a, b in strength]
    hidden = [  # (threshold, weights): strength, then gammon and backgammon of each side
        (0.5, strength),
        (0.5 - 9, strength + [(OUTSIDE, 0, 2), (ANY_OFF, 0, -100)]),
        (0.5 - 20, strength + [(BACK, 0, 4), (ANY_OFF, 0, -100)]),
        (-0.5 - 9, mirrored + [(OUTSIDE, 2, 0), (ANY_OFF, -100, 0)]),
        (-0.5 - 20, mirrored + [(BACK, 4, 0), (ANY_OFF, -100, 0)]),
    ]
    outputs = [(-6, 12), (-8, 8), (-9, 8), (-8, 8), (-9, 8)]  # each from its own hidden unit
    n_in, n_hidden, n_out = 2 * len(SCALE), len(hidden), len(outputs)
    w = [[0.0] * n_hidden for _ in range(n_in)]
    for j, (_, weights) in enumerate(hidden):
        for f, own, other in weights:
            w[2 * f][j] += own * SCALE[f]
            w[2 * f + 1][j] += other * SCALE[f]

    def fixed(x):
        return struct.pack('>i', round(x * ONE))
    head = (struct.pack('>hhh', n_in, n_hidden, n_out) + bytes(8)
            + b''.join(fixed(t) for t, _ in hidden) + b''.join(fixed(t) for t, _ in outputs))
    # input-hidden weights, last input and last hidden unit first; a file may end between two
    weights = [fixed(w[i][j]) for i in reversed(range(n_in)) for j in reversed(range(n_hidden))]
    tail = b''.join(fixed(outputs[j][1] if i == j else 0)
                    for i in reversed(range(n_hidden)) for j in reversed(range(n_out)))
    part = len(weights) // 4
    files = [weights[k * part:(k + 1) * part] for k in range(3)] + [weights[3 * part:]]
    files[0] = [head] + files[0]
    files[3] = files[3] + [tail]
    return [b''.join(f) for f in files]


if __name__ == '__main__':
    write('media/bg.png', png(240, 320, (0x21, 0x86, 0x18)))
    write('data/e', exp_table())
    write('data/equities', equities())
    for k, data in enumerate(net()):
        write('data/net.%d' % k, data)

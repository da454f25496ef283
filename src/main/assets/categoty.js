[
{"order": 0, "model": "", "title": "全部频道", "category": -50000},
{"order": 1, "model": "", "title": "收藏频道", "category": -49999},
{"order": 2, "model": "", "title": "本地频道", "category": -49998}
]

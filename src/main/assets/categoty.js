[
{"order": 0, "model": "", "title": "全部频道", "category": -50000},
{"order": 1, "model": "", "title": "收藏频道", "category": -49999},
{"order": 2, "model": "", "title": "本地频道", "category": -49998},
{"order": 3, "model": "", "title": "新闻频道", "category": 1},
{"order": 4, "model": "", "title": "综合频道", "category": 2}
]

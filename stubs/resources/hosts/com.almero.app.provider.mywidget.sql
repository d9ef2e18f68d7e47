-- The launcher's widget theme provider: one row of colours per widget id (MyWidgetManager).
CREATE TABLE mywidget (_id INTEGER PRIMARY KEY, theme TEXT, bg1_color INTEGER, text1_color INTEGER, text2_color INTEGER,
    text3_color INTEGER, outline1_color INTEGER, outline_width INTEGER);

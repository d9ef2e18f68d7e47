-- Stand-in schema of the contacts provider (ContactsContract), served by HostProvider.
-- contacts <- raw_contacts <- data, as in ContactsContract. A raw contact inserted without a
-- contact_id gets its own contact. The columns that ContactsContract joins into each data row
-- (contact_id, display_name, account_type, sourceid, has_phone_number) are kept by triggers, and so
-- are the contact's display name (from its StructuredName row) and has_phone_number (from its
-- Phone rows). Phone.CONTENT_URI (data/phones) is the view data_phones.
CREATE TABLE contacts (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    display_name TEXT,
    lookup TEXT,
    has_phone_number INTEGER NOT NULL DEFAULT 0,
    starred INTEGER NOT NULL DEFAULT 0
);
CREATE TABLE raw_contacts (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    contact_id INTEGER,
    account_name TEXT,
    account_type TEXT,
    sourceid TEXT,
    display_name TEXT,
    deleted INTEGER NOT NULL DEFAULT 0
);
CREATE TABLE data (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    raw_contact_id INTEGER NOT NULL,
    mimetype TEXT NOT NULL,
    is_primary INTEGER NOT NULL DEFAULT 0,
    is_super_primary INTEGER NOT NULL DEFAULT 0,
    data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT,
    data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT, data15 TEXT,
    contact_id INTEGER,
    display_name TEXT,
    account_type TEXT,
    sourceid TEXT,
    has_phone_number INTEGER NOT NULL DEFAULT 0
);
CREATE VIEW data_phones AS SELECT * FROM data WHERE mimetype = 'vnd.android.cursor.item/phone_v2';

CREATE TRIGGER raw_contacts_aggregate AFTER INSERT ON raw_contacts WHEN NEW.contact_id IS NULL
BEGIN
    INSERT INTO contacts (display_name, lookup) VALUES (NEW.display_name, 'r' || NEW._id);
    UPDATE raw_contacts SET contact_id = last_insert_rowid() WHERE _id = NEW._id;
END;
CREATE TRIGGER contacts_joined AFTER UPDATE ON contacts
BEGIN
    UPDATE data SET display_name = NEW.display_name, has_phone_number = NEW.has_phone_number
        WHERE contact_id = NEW._id;
END;
CREATE TRIGGER data_joined AFTER INSERT ON data
BEGIN
    UPDATE raw_contacts SET display_name = NEW.data1
        WHERE NEW.mimetype = 'vnd.android.cursor.item/name' AND _id = NEW.raw_contact_id;
    UPDATE contacts SET display_name = NEW.data1
        WHERE NEW.mimetype = 'vnd.android.cursor.item/name'
        AND _id = (SELECT contact_id FROM raw_contacts WHERE _id = NEW.raw_contact_id);
    UPDATE contacts SET has_phone_number = 1
        WHERE NEW.mimetype = 'vnd.android.cursor.item/phone_v2'
        AND _id = (SELECT contact_id FROM raw_contacts WHERE _id = NEW.raw_contact_id);
    UPDATE data SET
        contact_id = (SELECT contact_id FROM raw_contacts WHERE _id = NEW.raw_contact_id),
        account_type = (SELECT account_type FROM raw_contacts WHERE _id = NEW.raw_contact_id),
        sourceid = (SELECT sourceid FROM raw_contacts WHERE _id = NEW.raw_contact_id),
        display_name = (SELECT c.display_name FROM contacts c JOIN raw_contacts r ON c._id = r.contact_id
            WHERE r._id = NEW.raw_contact_id),
        has_phone_number = (SELECT c.has_phone_number FROM contacts c JOIN raw_contacts r ON c._id = r.contact_id
            WHERE r._id = NEW.raw_contact_id)
        WHERE _id = NEW._id;
END;

-- USIM phone book and speed dial. A raw contact keeps its SIM record id in sync1, a group too.
-- Deleting a contact deletes its raw contacts and their data rows. raw_contact_entities is
-- RawContactsEntity: a raw contact's data rows, by raw contact _id. important_contacts holds the
-- maker's speed dial slots; each slot's raw_contact_id and phone_number follow its phone data row.
ALTER TABLE raw_contacts ADD COLUMN aggregation_mode INTEGER NOT NULL DEFAULT 0;
ALTER TABLE raw_contacts ADD COLUMN sync1 TEXT;
CREATE TABLE groups (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    account_name TEXT,
    account_type TEXT,
    title TEXT,
    sync1 TEXT
);
CREATE VIEW raw_contact_entities AS
    SELECT raw_contacts._id AS _id, data._id AS data_id, data.mimetype AS mimetype, data.data1 AS data1
    FROM raw_contacts LEFT JOIN data ON data.raw_contact_id = raw_contacts._id;
CREATE TABLE important_contacts (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    speed_dial INTEGER,
    data_id INTEGER,
    raw_contact_id INTEGER,
    phone_number TEXT
);

CREATE TRIGGER contacts_delete AFTER DELETE ON contacts
BEGIN
    DELETE FROM raw_contacts WHERE contact_id = OLD._id;
END;
CREATE TRIGGER raw_contacts_delete AFTER DELETE ON raw_contacts
BEGIN
    DELETE FROM data WHERE raw_contact_id = OLD._id;
END;
CREATE TRIGGER important_contacts_insert AFTER INSERT ON important_contacts
BEGIN
    UPDATE important_contacts SET raw_contact_id = (SELECT raw_contact_id FROM data WHERE _id = NEW.data_id),
        phone_number = (SELECT data1 FROM data WHERE _id = NEW.data_id) WHERE _id = NEW._id;
END;
CREATE TRIGGER important_contacts_update AFTER UPDATE OF data_id ON important_contacts
BEGIN
    UPDATE important_contacts SET raw_contact_id = (SELECT raw_contact_id FROM data WHERE _id = NEW.data_id),
        phone_number = (SELECT data1 FROM data WHERE _id = NEW.data_id) WHERE _id = NEW._id;
END;
CREATE TRIGGER important_contacts_number AFTER UPDATE OF data1 ON data
BEGIN
    UPDATE important_contacts SET phone_number = NEW.data1 WHERE data_id = NEW._id;
END;

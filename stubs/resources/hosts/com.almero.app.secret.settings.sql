-- Stand-in schema of the maker's secret-mode settings provider, served by HostProvider: the
-- packages hidden in secret mode, package_name first (readers take column 0).
CREATE TABLE table_secret_apps_settings (
    package_name TEXT NOT NULL
);

#!/usr/bin/env bash
# Starts this machine's PostgreSQL (installing Debian's postgresql where it is missing), creates the
# database zalmelor and its user when absent, and loads the plugins' schema and the stand-in's.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v pg_lsclusters >/dev/null; then
	apt-get update -q && apt-get install -y -q postgresql
fi
read -r version cluster port status _ < <(pg_lsclusters -h | head -n 1)
[ "$status" = online ] || pg_ctlcluster "$version" "$cluster" start
as_postgres() { runuser -u postgres -- psql -p "$port" -tAq "$@"; }
[ "$(as_postgres -c "SELECT 1 FROM pg_roles WHERE rolname='zalmelor'")" = 1 ] ||
	as_postgres -c "CREATE ROLE zalmelor LOGIN PASSWORD 'zalmelor'"
[ "$(as_postgres -c "SELECT 1 FROM pg_database WHERE datname='zalmelor'")" = 1 ] ||
	as_postgres -c "CREATE DATABASE zalmelor OWNER zalmelor"
PGPASSWORD=zalmelor psql -h localhost -p "$port" -U zalmelor -d zalmelor -q -v ON_ERROR_STOP=1 \
	-c "SET client_min_messages = warning" -f src/main/sql/schema.sql -f stubs/openfire.sql

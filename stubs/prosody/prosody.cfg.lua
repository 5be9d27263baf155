-- Stand-in for the app's chat server (Openfire): Debian's prosody, for the tests and the start command.
-- Host server.example (HttpClientConfig.SERVER_NAME, reached through the hosts file), port 5222 on
-- 127.0.0.1 only, plain login without TLS, accounts made in-band or with prosodyctl.
-- Start (foreground): mkdir -p /tmp/syw-prosody && prosody --config stubs/prosody/prosody.cfg.lua
-- An account:         prosodyctl --config stubs/prosody/prosody.cfg.lua register USER server.example PASSWORD
-- (or PROSODY_CONFIG=<this file> in the environment of prosody and prosodyctl)

data_path = "/tmp/syw-prosody"
run_as_root = true

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }

modules_enabled = { "roster"; "saslauth"; "disco"; "register"; "ping" }
modules_disabled = { "s2s" }

authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
min_seconds_between_registrations = 0

certificates = "."

log = { { levels = { min = "warn" }, to = "console" } }

VirtualHost "server.example"

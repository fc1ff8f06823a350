-- Schema of a local repository (an embedded H2 database); run on a new, empty database.
CREATE TABLE config (name VARCHAR(100) PRIMARY KEY, val VARCHAR(1000));
CREATE TABLE workspace (id BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(200) NOT NULL, locked BOOLEAN DEFAULT FALSE NOT NULL);
CREATE TABLE language (id BIGINT AUTO_INCREMENT PRIMARY KEY, iso VARCHAR(20) NOT NULL UNIQUE, name VARCHAR(100) NOT NULL, is_default BOOLEAN DEFAULT FALSE NOT NULL);
CREATE TABLE symbol (id BIGINT AUTO_INCREMENT PRIMARY KEY, workspace_id BIGINT NOT NULL, type_id VARCHAR(200) NOT NULL, variant_id VARCHAR(200),
	prefix VARCHAR(100), revision_locked BOOLEAN DEFAULT FALSE NOT NULL);
CREATE TABLE symbol_title (symbol_id BIGINT NOT NULL, language_id BIGINT NOT NULL, title VARCHAR(4000) NOT NULL, translated BOOLEAN DEFAULT TRUE NOT NULL,
	PRIMARY KEY (symbol_id, language_id));
CREATE TABLE model (id BIGINT AUTO_INCREMENT PRIMARY KEY, workspace_id BIGINT NOT NULL, type_id VARCHAR(200) NOT NULL, prefix VARCHAR(100),
	workflow_state VARCHAR(30) DEFAULT 'DRAFT' NOT NULL, parent_symbol_id BIGINT, parent_edge_id BIGINT);
CREATE TABLE model_title (model_id BIGINT NOT NULL, language_id BIGINT NOT NULL, title VARCHAR(4000) NOT NULL, PRIMARY KEY (model_id, language_id));
CREATE TABLE model_person (model_id BIGINT NOT NULL, role VARCHAR(20) NOT NULL, name VARCHAR(200) NOT NULL, PRIMARY KEY (model_id, role, name));
CREATE TABLE vertex (id BIGINT AUTO_INCREMENT PRIMARY KEY, uuid VARCHAR(36) NOT NULL UNIQUE, model_id BIGINT NOT NULL, symbol_id BIGINT NOT NULL,
	variant_id VARCHAR(200), x INT NOT NULL, y INT NOT NULL, w INT NOT NULL, h INT NOT NULL, z_order INT DEFAULT 0 NOT NULL,
	center_label BOOLEAN DEFAULT TRUE NOT NULL, show_label BOOLEAN DEFAULT TRUE NOT NULL, locked_proportions BOOLEAN DEFAULT FALSE NOT NULL,
	size_ratio REAL DEFAULT 1 NOT NULL, frozen BOOLEAN DEFAULT FALSE NOT NULL, holder BOOLEAN DEFAULT FALSE NOT NULL,
	label_color INT, label_font VARCHAR(200), fill_color INT, border_color INT, border_width REAL, image_url VARCHAR(1000));
CREATE TABLE vertex_label (vertex_id BIGINT NOT NULL, language_id BIGINT NOT NULL, x INT NOT NULL, y INT NOT NULL, w INT NOT NULL, h INT NOT NULL,
	PRIMARY KEY (vertex_id, language_id));
CREATE TABLE edge (id BIGINT AUTO_INCREMENT PRIMARY KEY, uuid VARCHAR(36) NOT NULL UNIQUE, model_id BIGINT NOT NULL, type_id VARCHAR(200) NOT NULL,
	from_vertex_id BIGINT NOT NULL, to_vertex_id BIGINT NOT NULL, router_id VARCHAR(200),
	hide_arrow BOOLEAN DEFAULT FALSE NOT NULL, stroke_color INT, stroke_width REAL, label_color INT, label_font VARCHAR(200));
CREATE TABLE edge_point (edge_id BIGINT NOT NULL, idx INT NOT NULL, x INT NOT NULL, y INT NOT NULL, PRIMARY KEY (edge_id, idx));
CREATE TABLE edge_label (edge_id BIGINT NOT NULL, language_id BIGINT NOT NULL, title VARCHAR(4000) DEFAULT '' NOT NULL, translated BOOLEAN DEFAULT TRUE NOT NULL,
	x INT, y INT, w INT, h INT, PRIMARY KEY (edge_id, language_id));
CREATE TABLE layer_type (id BIGINT AUTO_INCREMENT PRIMARY KEY, model_type_id VARCHAR(200) NOT NULL, title VARCHAR(200) NOT NULL,
	z_order INT DEFAULT 0 NOT NULL, visible BOOLEAN DEFAULT TRUE NOT NULL);
CREATE TABLE layer_type_symbol (layer_type_id BIGINT NOT NULL, symbol_type_id VARCHAR(200) NOT NULL, PRIMARY KEY (layer_type_id, symbol_type_id));
CREATE TABLE attribute (owner_kind VARCHAR(10) NOT NULL, owner_id BIGINT NOT NULL, name VARCHAR(200) NOT NULL, val VARCHAR(4000),
	PRIMARY KEY (owner_kind, owner_id, name));
CREATE TABLE list (id BIGINT AUTO_INCREMENT PRIMARY KEY, title VARCHAR(200) NOT NULL, result_type VARCHAR(20) NOT NULL,
	symbol_type_id VARCHAR(200) NOT NULL, query VARCHAR(4000) NOT NULL);
CREATE TABLE document (id BIGINT AUTO_INCREMENT PRIMARY KEY, workspace_id BIGINT NOT NULL, title VARCHAR(400) NOT NULL,
	mime_type VARCHAR(100), data BLOB);
CREATE TABLE color_scheme (id BIGINT AUTO_INCREMENT PRIMARY KEY, title VARCHAR(200) NOT NULL, is_current BOOLEAN DEFAULT FALSE NOT NULL);
CREATE TABLE color_scheme_entry (scheme_id BIGINT NOT NULL, type_kind CHAR(1) NOT NULL, type_id VARCHAR(200) NOT NULL,
	fill INT, label INT, border INT, border_stroke VARCHAR(100), stroke_color INT, stroke VARCHAR(100), PRIMARY KEY (scheme_id, type_kind, type_id));
CREATE TABLE revision (id BIGINT AUTO_INCREMENT PRIMARY KEY, object_kind VARCHAR(10) NOT NULL, object_id BIGINT NOT NULL,
	comment VARCHAR(4000), created TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL);
INSERT INTO workspace (id, name) VALUES (1, 'Default');
INSERT INTO language (id, iso, name, is_default) VALUES (1, 'en', 'English', TRUE);
INSERT INTO color_scheme (id, title, is_current) VALUES (1, 'Default', TRUE);
ALTER TABLE workspace ALTER COLUMN id RESTART WITH 2;
ALTER TABLE language ALTER COLUMN id RESTART WITH 2;
ALTER TABLE color_scheme ALTER COLUMN id RESTART WITH 2;

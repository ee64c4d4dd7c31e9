-- Stand-in for the restaurant's back-office system, which fills this database and can't be had
-- here: one company with its tab range and size labels, a waiter, an open cash register, tables,
-- units, and two categories with their products and optionals. Loaded after src/main/sql/schema.sql.

insert into empresas (emp_001, numero_comanda_inicio, numero_comanda_fim) values (1, 100, 199);

insert into desc_tamanho_material (id_empresa, tamanho_p, tamanho_m, tamanho_g, tamanho_gg, tamanho_extra)
    values (1, 'Pequena', 'Média', 'Grande', 'Gigante', 'Família');

insert into usuarios (usu_001, usu_002, usu_003, usu_004, sit_001) values
    (1, 'Carlos Garçom', 'carlos', '1234', 4),
    (2, 'Ana Caixa', 'ana', '4321', 4);

insert into caixa (id_caixa, id_empresa, id_usuario, id_situacao, data_abertura, hora_abertura)
    values (1, 1, 2, 4, current_date, '08:00');

insert into mesa (mes_001, emp_001, mes_002, mes_003, sit_001) values
    (1, 1, 'MESA 1', 1, 4),
    (2, 1, 'MESA 2', 2, 4),
    (3, 1, 'MESA 3', 3, 4),
    (4, 1, 'MESA 4', 4, 4);

insert into unidades (uni_001, emp_001, uni_003) values (1, 1, 'UN');

insert into categoria (cat_001, emp_001, cat_002, sit_001) values
    (1, 1, 'Bebidas', 4),
    (2, 1, 'Pizzas', 4);

-- Pizzas are sold by size (Gigante and Família have no price); mat_021 is the printer: 2 kitchen, 3 bar.
insert into materiais (mat_001, emp_001, mat_003, mat_004, mat_008, mat_021, uni_001, cat_001, sit_001,
        b_venda_tamanho, tamanho_padrao, valor_tam_p, valor_tam_m, valor_tam_g, valor_tam_gg, valor_tam_extra) values
    (1, 1, 'Pizza Calabresa', '101', 50.00, 2, 1, 2, 4, true, 'G', 30.00, 40.00, 50.00, 0, 0),
    (2, 1, 'Pizza Mussarela', '102', 45.00, 2, 1, 2, 4, true, 'G', 25.00, 35.00, 45.00, 0, 0),
    (3, 1, 'Pizza Portuguesa', '103', 48.00, 2, 1, 2, 4, true, 'G', 28.00, 38.00, 48.00, 0, 0),
    (4, 1, 'Pizza Marguerita', '104', 46.00, 2, 1, 2, 4, true, 'G', 26.00, 36.00, 46.00, 0, 0),
    (5, 1, 'Pizza Frango', '105', 47.00, 2, 1, 2, 4, true, 'G', 27.00, 37.00, 47.00, 0, 0);

insert into materiais (mat_001, emp_001, mat_003, mat_004, mat_008, mat_021, uni_001, cat_001, sit_001) values
    (10, 1, 'Refrigerante Lata', '201', 6.00, 3, 1, 1, 4);

-- Happy hour all day, every day, for table sales only.
insert into materiais (mat_001, emp_001, mat_003, mat_004, mat_008, mat_021, uni_001, cat_001, sit_001,
        hh_ativar, hh_tipo_mesa, hh_tipo_comanda, hh_inicial, hh_final, hh_valor,
        hh_dia_dom, hh_dia_seg, hh_dia_ter, hh_dia_qua, hh_dia_qui, hh_dia_sex, hh_dia_sab) values
    (11, 1, 'Chopp', '202', 9.00, 3, 1, 1, 4,
        true, true, false, '00:00', '23:59:59.999999', 6.00, true, true, true, true, true, true, true);

insert into opcional (id_opcional, id_empresa, descricao, valor, tipo, id_situacao) values
    (1, 1, 'Borda recheada', 8.00, 1, 4),
    (2, 1, 'Bacon extra', 5.00, 1, 4);

insert into materiais_opcional (id_material, id_empresa, id_opcional, qtde) values
    (1, 1, 1, 1),
    (1, 1, 2, 1);
